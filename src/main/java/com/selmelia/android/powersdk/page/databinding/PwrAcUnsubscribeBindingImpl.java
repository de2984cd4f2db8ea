/*
 * Concrete binding for the unsubscribe layout. The constructor collects the views into an array,
 * passes the two TextViews to the base, and clears the layout tag the mapper matched on. Only the
 * unsubscribe variable is accepted; storing it triggers no rebinding, and the pending-binding
 * methods report and do nothing.
 */
package com.selmelia.android.powersdk.page.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.selmelia.android.powersdk.page.BR;
import com.selmelia.android.powersdk.page.R;
import com.selmelia.android.powersdk.page.unsubscribe.PWRUnsubscribeViewModel;

/**
 * The layout binds no expression to the unsubscribe variable, so there is nothing to execute.
 */
public class PwrAcUnsubscribeBindingImpl extends PwrAcUnsubscribeBinding {

    /**
     * Maps view ids to slots in the bindings array: slot 0 is the root, 1 is tv_content, 2 is
     * btn_unsubscribe.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_content, 1);
        sViewsWithIds.put(R.id.btn_unsubscribe, 2);
    }

    public PwrAcUnsubscribeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots are requested to cover the root plus the two id'd views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private PwrAcUnsubscribeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 goes first because the base constructor takes btnUnsubscribe before tvContent.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        ((View) bindings[0]).setTag(null);
        // The "layout/..._0" tag is replaced so the root now points back to this binding.
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the id BR.unsubscribe is accepted; any other id returns false so the caller knows
        // the variable was not set.
        if (BR.unsubscribe == variableId) {
            setUnsubscribe((PWRUnsubscribeViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setUnsubscribe(@Nullable PWRUnsubscribeViewModel unsubscribe) {
        // Stored without requesting a rebind, matching executeBindings doing nothing.
        this.mUnsubscribe = unsubscribe;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
