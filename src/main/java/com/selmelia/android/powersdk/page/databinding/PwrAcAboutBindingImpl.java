/*
 * Fills the about screen's views from a PwrAboutInfo and keeps them current, using a bit mask to
 * track what needs refreshing. setAboutInfo, and whole-object change notices from the observed
 * info, set bit 0x1; invalidateAll sets 0x2. executeBindings reads and clears the mask under the
 * object lock. When either bit is set it updates texts and visibility, and it attaches the phone
 * click listener only for 0x2. A click on the phone item returns through _internalCallbackOnClick,
 * which calls callPhone on the info current at that moment.
 */
package com.selmelia.android.powersdk.page.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selmelia.android.powersdk.page.BR;
import com.selmelia.android.powersdk.page.R;
import com.selmelia.android.powersdk.page.generated.callback.OnClickListener;

public class PwrAcAboutBindingImpl extends PwrAcAboutBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by id go into slots 6 to 11 of the bindings array; slots 0 to 5 hold the
        // root and the views with binding expressions, which are located by their tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header, 6);
        sViewsWithIds.put(R.id.iv_logo, 7);
        sViewsWithIds.put(R.id.tipLl, 8);
        sViewsWithIds.put(R.id.tv_update, 9);
        sViewsWithIds.put(R.id.tv_protocol, 10);
        sViewsWithIds.put(R.id.tv_privacy, 11);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @Nullable
    private final android.view.View mboundView4;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public PwrAcAboutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size of 12 covers every slot index used below, from 0 to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private PwrAcAboutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed variables; only aboutInfo is registered, as local field
        // 0.
        super(bindingComponent, root, 1
            , (com.selmelia.android.powersdk.component.ui.header.PwrPageHeaderView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (com.selmelia.android.powersdk.component.ui.item.PWRSettingItem) bindings[5]
            , (com.selmelia.android.powersdk.component.ui.item.PWRSettingItem) bindings[11]
            , (com.selmelia.android.powersdk.component.ui.item.PWRSettingItem) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (com.selmelia.android.powersdk.component.ui.item.PWRSettingItem) bindings[9]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The lookup tags are cleared once the views are resolved, so they are not left on the
        // views.
        this.mboundView0.setTag(null);
        this.mboundView4 = (android.view.View) bindings[4];
        this.mboundView4.setTag(null);
        this.tvBeian.setTag(null);
        this.tvPhone.setTag(null);
        this.tvService.setTag(null);
        this.tvVersion.setTag(null);
        // Links this binding to the root view, so a later bind on the same view can find it.
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // Sets bit 0x2 so the first executeBindings fills every view and attaches the click
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This plain assignment also replaces the all-ones starting value of the field;
                // dropping a pending 0x1 loses nothing, because executeBindings treats 0x2 as
                // covering every update that 0x1 triggers.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.aboutInfo is accepted; any other id returns false and changes nothing, while a
        // value of the wrong type fails at the cast.
        if (BR.aboutInfo == variableId) {
            setAboutInfo((com.selmelia.android.powersdk.page.bean.PwrAboutInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setAboutInfo(@Nullable com.selmelia.android.powersdk.page.bean.PwrAboutInfo aboutInfo) {
        // Moves observation of field 0 to the new object, so its change notices arrive in
        // onFieldChange.
        updateRegistration(0, aboutInfo);
        this.mAboutInfo = aboutInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners learn of the change at once, but the views are updated only when the scheduled
        // rebind runs executeBindings.
        notifyPropertyChanged(BR.aboutInfo);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeAboutInfo((com.selmelia.android.powersdk.page.bean.PwrAboutInfo) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAboutInfo(com.selmelia.android.powersdk.page.bean.PwrAboutInfo AboutInfo, int fieldId) {
        // Only a whole-object notice (BR._all) marks the views dirty; a notice for a single
        // property returns false and the views keep their old values.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change that arrives during binding sets
            // a fresh bit and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String aboutInfoBeiAn = null;
        com.selmelia.android.powersdk.page.bean.PwrAboutInfo aboutInfo = mAboutInfo;
        java.lang.String stringValueOfAboutInfoVersion = null;
        int aboutInfoServicePhoneJavaLangStringIsEmptyAboutInfoServicePhoneBooleanFalseViewGONEViewVISIBLE = 0;
        java.lang.String aboutInfoVersion = null;
        java.lang.String aboutInfoServicePhone = null;
        int aboutInfoBeiAnJavaLangStringIsEmptyAboutInfoBeiAnBooleanFalseViewGONEViewVISIBLE = 0;
        java.lang.String aboutInfoCopyRight = null;
        boolean aboutInfoBeiAnJavaLangStringIsEmpty = false;
        boolean aboutInfoServicePhoneJavaLangStringIsEmpty = false;

        // 0x3 combines a new variable (0x1) with a full invalidation (0x2); either one recomputes
        // every value.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null info every string stays null, so the texts below are set to null.
                if (aboutInfo != null) {
                    // read aboutInfo.beiAn
                    aboutInfoBeiAn = aboutInfo.getBeiAn();
                    // read aboutInfo.servicePhone
                    aboutInfoServicePhone = aboutInfo.getServicePhone();
                    // read (aboutInfo.version)
                    aboutInfoVersion = aboutInfo.getVersion();
                    // read aboutInfo.CopyRight
                    aboutInfoCopyRight = aboutInfo.getCopyRight();
                }


                // read PwrValidateUtil.isBlank(aboutInfo.beiAn)
                aboutInfoBeiAnJavaLangStringIsEmpty = com.selmelia.android.powersdk.component.util.PwrValidateUtil.isBlank(aboutInfoBeiAn);
                // read PwrValidateUtil.isBlank(aboutInfo.servicePhone)
                aboutInfoServicePhoneJavaLangStringIsEmpty = com.selmelia.android.powersdk.component.util.PwrValidateUtil.isBlank(aboutInfoServicePhone);
            // Bits 0x4 to 0x20 record which branch each blank check took; they go only into the
            // local copy, while the visibility values below are computed straight from the
            // booleans.
            if((dirtyFlags & 0x3L) != 0) {
                if(aboutInfoBeiAnJavaLangStringIsEmpty) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(aboutInfoServicePhoneJavaLangStringIsEmpty) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read PwrValidateUtil.isBlank(aboutInfo.beiAn) ? View.GONE : View.VISIBLE
                aboutInfoBeiAnJavaLangStringIsEmptyAboutInfoBeiAnBooleanFalseViewGONEViewVISIBLE = ((aboutInfoBeiAnJavaLangStringIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read PwrValidateUtil.isBlank(aboutInfo.servicePhone) ? View.GONE : View.VISIBLE
                aboutInfoServicePhoneJavaLangStringIsEmptyAboutInfoServicePhoneBooleanFalseViewGONEViewVISIBLE = ((aboutInfoServicePhoneJavaLangStringIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));

                // read @{(aboutInfo.version)}
                stringValueOfAboutInfoVersion = (aboutInfoVersion);
        }
        // batch finished

        if ((dirtyFlags & 0x3L) != 0) {

            // The unnamed view in slot 4 uses the phone item's visibility, so both hide together
            // when the service phone is blank.
            this.mboundView4.setVisibility(aboutInfoServicePhoneJavaLangStringIsEmptyAboutInfoServicePhoneBooleanFalseViewGONEViewVISIBLE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvBeian, aboutInfoBeiAn);
            this.tvBeian.setVisibility(aboutInfoBeiAnJavaLangStringIsEmptyAboutInfoBeiAnBooleanFalseViewGONEViewVISIBLE);
            this.tvPhone.setVisibility(aboutInfoServicePhoneJavaLangStringIsEmptyAboutInfoServicePhoneBooleanFalseViewGONEViewVISIBLE);
            // The service phone is passed as the middle argument and the other two as null; how
            // they are shown is up to PWRBindingSettingItem.
            com.selmelia.android.powersdk.component.ui.item.PWRBindingSettingItem.setAdapter(this.tvPhone, (java.lang.String) null, aboutInfoServicePhone, (java.lang.String) null);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvService, aboutInfoCopyRight);
            // The version string is used as is, so a null version sets a null text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvVersion, stringValueOfAboutInfoVersion);
        }
        // Only a full invalidation attaches the listener, so swapping the info object does not
        // reattach it.
        if ((dirtyFlags & 0x2L) != 0) {

            this.tvPhone.setOnClickListener(mCallback1);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // aboutInfo
        com.selmelia.android.powersdk.page.bean.PwrAboutInfo aboutInfo = mAboutInfo;
        // aboutInfo != null
        boolean aboutInfoJavaLangObjectNull = false;



        // The info is read at click time, so a click uses the value most recently set, and does
        // nothing while it is null.
        aboutInfoJavaLangObjectNull = (aboutInfo) != (null);
        if (aboutInfoJavaLangObjectNull) {



            aboutInfo.callPhone();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
