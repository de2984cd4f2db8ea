/*
 * Fragment counterpart of PWRBaseActivity. onCreate calls initParam, and onCreateView inflates the
 * data-binding layout. onViewCreated binds ButterKnife views, creates the ViewModel from the
 * second type argument, sets it as the layout variable and calls initView. So binding exists from
 * onCreateView, but viewModel only from onViewCreated.
 */
package com.selmelia.android.powersdk.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import com.selmelia.android.powersdk.base.activity.PWRBaseActivity;

import butterknife.ButterKnife;

/**
 * MVVM Fragment 基类: 布局绑定, 按泛型创建 ViewModel 并设为布局变量, ButterKnife 绑定视图
 */
public abstract class PWRBaseFragment<V extends ViewDataBinding, VM extends ViewModel> extends Fragment {
    protected V binding;
    protected VM viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParam();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, initContentView(inflater, container, savedInstanceState), container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // With the fragment as owner, the ViewModel is scoped to this fragment and is not shared
        // with the host activity.
        viewModel = PWRBaseActivity.createViewModel(this, getClass());
        binding.setVariable(initVariableId(), viewModel);
        initView();
    }

    public void initParam() {
    }

    public void initView() {
    }

    public abstract int initVariableId();

    public abstract int initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected boolean isImmersionBarEnabled() {
        return true;
    }
}
