/*
 * Builds a page out of a server-supplied list of modules, one view per recognised module code,
 * stacked in list order inside containerLl. initView sets up pull-to-refresh and starts an
 * automatic refresh; the refresh listener asks the view model to fetch. Rebuilding is driven by
 * the view model's template LiveData; the fetch callback only ends the refresh animation. Each
 * rebuild destroys the views kept in templateViewList before making new ones, and onDestroy
 * destroys the last set. The tab tag given to newInstance reaches only the head module.
 */
package com.selmelia.android.powersdk.page.template;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import butterknife.BindView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.selmelia.android.powersdk.base.fragment.PWRBaseFragment;
import com.selmelia.android.powersdk.base.interfaces.PWRBaseApiListener;
import com.selmelia.android.powersdk.component.log.PWRLogUtil;
import com.selmelia.android.powersdk.component.util.PwrValidateUtil;
import com.selmelia.android.powersdk.page.R;
import com.selmelia.android.powersdk.page.R2;
import com.selmelia.android.powersdk.page.bean.PwrTemplate;
import com.selmelia.android.powersdk.page.template.banner.PwrTemplateBannerView;
import com.selmelia.android.powersdk.page.template.card.PwrTemplateCardView;
import com.selmelia.android.powersdk.page.template.chart.PwrTemplateChartView;
import com.selmelia.android.powersdk.page.template.head.PwrTemplateHeadView;
import com.selmelia.android.powersdk.page.template.hotquery.PwrTemplateHotQueryView;
import com.selmelia.android.powersdk.page.template.news.PwrTemplateNewsView;
import com.selmelia.android.powersdk.page.template.notice.PwrTemplateNoticeView;
import com.selmelia.android.powersdk.page.template.servicecenter.PwrTemplateServiceCenterView;
import com.selmelia.android.powersdk.page.template.tab.PwrTemplateTabView;

import java.util.ArrayList;
import java.util.List;

public class PwrFragmentTemplate extends PWRBaseFragment<ViewDataBinding, PwrTemplateVM> {
    private final static String TAG = "PwrFragmentTemplate";

    /**
     * Bundle key shared by newInstance and initParam, so the tag survives fragment recreation
     * through the arguments.
     */
    private static final String TAB_TAG = "tabTag";
    /**
     * Stays null when the fragment was created without arguments.
     */
    private String tabTag;

    @BindView(R2.id.container_ll)
    LinearLayout containerLl;

    /**
     * Must be bound before initView, since initSmartRefreshLayout uses it without a null check.
     */
    @BindView(R2.id.refresh_layout)
    SmartRefreshLayout refreshLayout;

    /**
     * Mirrors the children added to containerLl. Removing views from the container does not call
     * their onDestroy, so this list is what lets each view be destroyed.
     */
    private final List<PwrBaseTemplateView> templateViewList = new ArrayList<>();


    /**
     * Use this rather than the constructor, so the tag travels in the arguments bundle that
     * Android restores.
     */
    public static PwrFragmentTemplate newInstance(String tabTag) {
        PwrFragmentTemplate fragment = new PwrFragmentTemplate();
        Bundle bundle = new Bundle();
        bundle.putString(TAB_TAG, tabTag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    public void initParam() {
        super.initParam();
        Bundle arguments = getArguments();
        if (arguments != null) {
            tabTag = arguments.getString(TAB_TAG);
        }
    }

    @Override
    public void initView() {
        // The refresh listener has to be registered before requestDatas, because autoRefresh fires
        // that listener to do the fetch.
        initSmartRefreshLayout();
        requestDatas();

        // Each emission replaces every module. Old views leave the container here, and
        // handleTemplate then destroys them and empties the list.
        viewModel.getTemplateMutableLiveData().observe(this, templates -> {
            removeAllViews();
            handleTemplate(templates);
        });

    }

    @Override
    public int initVariableId() {
        return 0;
    }

    @Override
    public int initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.pwr_fm_template;
    }

    @Override
    public void onDestroy() {
        PWRLogUtil.debug(TAG, "onDestroy");
        // Module views are destroyed after the base class has run its own teardown.
        super.onDestroy();

        if (!PwrValidateUtil.isEmpty(templateViewList)) {
            for (PwrBaseTemplateView view : templateViewList) {
                view.onDestroy();
            }
        }
    }

    private void removeAllViews() {
        containerLl.removeAllViews();
    }

    private void initSmartRefreshLayout() {
        // Pull-to-refresh is the only gesture; load-more paging is turned off.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // With no view model there is nothing to fetch, so the spinner is stopped and marked
            // failed instead of spinning forever.
            if (viewModel == null) {
                refreshLayout.finishRefresh(false);
            } else {
                viewModel.getDataFromServer(new PWRBaseApiListener<List<PwrTemplate>>() {
                    @Override
                    public void onSuccess(List<PwrTemplate> data) {
                        // The returned list is not used here; only the refresh state is set.
                        refreshLayout.finishRefresh(true);
                    }

                    @Override
                    public void onFail(String msg) {
                        refreshLayout.finishRefresh(false);
                    }
                });
            }
        });

    }

    private void requestDatas() {
        if (refreshLayout == null) {
            return;
        }
        // Skips a second fetch while one is already running, for example when initView is called
        // again during a refresh.
        if (refreshLayout.isRefreshing()) {
            return;
        }
        refreshLayout.autoRefresh();
    }

    private void handleTemplate(List<PwrTemplate> templates) {
        // The list is emptied even when templates is null, leaving the page with no modules. The
        // views of the last rebuild are destroyed first, as onDestroy does.
        if (templateViewList != null) {
            // Destroying before clearing matters: once the list is cleared, the old views can no
            // longer be reached to release them.
            for (PwrBaseTemplateView view : templateViewList) {
                view.onDestroy();
            }
            templateViewList.clear();
        }
        if (templates == null) {
            return;
        }

        for (PwrTemplate template : templates) {
            // Null entries and modules with unknown codes are skipped, so one bad entry never
            // stops the modules after it.
            if (template == null) {
                continue;
            }

            String moduleCode = template.getModuleCode();

            PwrBaseTemplateView templateView = getTemplateView(getContext(), moduleCode);
            if (templateView == null) {
                continue;
            }
            // Data is set before the view is attached. Example: three templates with codes
            // public-head-1, unknown-x and public-text-list give two views, head then notice.
            templateView.setData(template.getModuleData());

            // List and container are appended together, so their orders stay the same.
            templateViewList.add(templateView);
            containerLl.addView(templateView);

        }

    }

    // Maps a server module code to its template view; unknown codes yield null
    private PwrBaseTemplateView getTemplateView(Context context, String moduleCode) {

        // A string switch throws NullPointerException on a null code, which is one reason this
        // check comes before it.
        if (PwrValidateUtil.isBlank(moduleCode)) {
            return null;
        }

        PwrBaseTemplateView templateView = null;
        switch (moduleCode) {
            case "public-carousel-c":
                templateView = new PwrTemplateBannerView(context);
                break;
            case "public-mix-tab-list":
                templateView = new PwrTemplateTabView(context);
                break;
            case "public-image-text-list":
                templateView = new PwrTemplateNewsView(context);
                break;
            case "public-scroll-text-remark-list":
                templateView = new PwrTemplateHotQueryView(context);
                break;
            case "public-head-1":
                // Only the head module gets tabTag.
                templateView = new PwrTemplateHeadView(context, tabTag);
                break;
            case "public-quickentry":
                templateView = new PwrTemplateCardView(context);
                break;
            case "public-text-list":
                templateView = new PwrTemplateNoticeView(context);
                break;
            case "public-fold-line":
                templateView = new PwrTemplateChartView(context);
                break;
            case "public-image-text-remark-list":
                templateView = new PwrTemplateServiceCenterView(context);
                break;

            // Unmatched codes leave templateView null, and handleTemplate then skips the module.
            default:
        }

        return templateView;
    }


}
