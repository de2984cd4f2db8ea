/*
 * Base activity for data-binding screens. onCreate inflates the subclass's layout, creates the
 * ViewModel named by the second type argument, sets it as the layout variable from initVariableId,
 * binds ButterKnife views and finally calls initView.
 */
package com.selmelia.android.powersdk.base.activity;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.ParameterizedType;

import butterknife.ButterKnife;

/**
 * MVVM 基类: 布局绑定, 按泛型创建 ViewModel 并设为布局变量, ButterKnife 绑定视图
 */
public abstract class PWRBaseActivity<V extends ViewDataBinding, VM extends ViewModel> extends FragmentActivity {
    protected V binding;
    protected VM viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView both installs the layout and returns its binding, so binding exists
        // before the ViewModel is attached to it.
        binding = DataBindingUtil.setContentView(this, initContentView(savedInstanceState));
        viewModel = createViewModel(this, getClass());
        binding.setVariable(initVariableId(), viewModel);
        ButterKnife.bind(this);
        initView();
    }

    protected abstract int initContentView(Bundle savedInstanceState);

    protected abstract int initVariableId();

    public void initView() {
    }

    @SuppressWarnings("unchecked")
    public static <VM extends ViewModel> VM createViewModel(androidx.lifecycle.ViewModelStoreOwner owner, Class<?> cls) {
        // Reads the second type argument of the given class's direct superclass; for example, for
        // class A extends PWRBaseActivity<ABinding, AViewModel> it yields AViewModel. A deeper
        // subclass, or one with a raw superclass, has no ParameterizedType there, and the cast
        // throws.
        Class<VM> vmClass = (Class<VM>) ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[1];
        // ViewModelProvider keeps one instance per owner and class, so a recreated owner gets the
        // same ViewModel back.
        return new ViewModelProvider(owner).get(vmClass);
    }
}
