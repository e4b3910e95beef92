/*
 * Activity base that creates its presenter through reflection. In onCreate it reads the second
 * type argument of its generic superclass, instantiates that class with its no-argument
 * constructor, and attaches the activity as the view when the presenter is a BasePresenter.
 * onDestroy detaches it again. initBaseHead binds the shared header views by id and must be called
 * after the content view is set.
 */
package com.elviro.annetconsultation.mvp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.BaseActivity_;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * MVP 页面基类：按第二个类型参数创建 presenter 并绑定本页面为其视图；带公共标题栏（layout_base_head）
 */
public abstract class MVPBaseActivity<V, P> extends BaseActivity_ {

    protected P presenter;

    protected View baseHeadLayout;
    protected ImageView baseHeadBack;
    protected ImageView baseHeadRight;
    protected TextView baseHeadTitle;
    protected View baseHeadTitleLayout;
    protected View baseHeadInfoLayout;
    protected TextView baseHeadInfoTitle;
    protected TextView baseHeadInfoUser;
    protected TextView baseHeadInfoDepartment;
    protected TextView baseHeadInfoHospital;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Climbs the superclass chain until a parameterized supertype appears. For example, if A
        // extends B and B extends MVPBaseActivity<V, P>, A's superclass B is a plain Class, so the
        // loop moves on to B's generic superclass MVPBaseActivity<V, P>.
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        // Index 1 is P. If P is a type variable or Object, no presenter is created and presenter
        // stays null.
        Type presenterType = ((ParameterizedType) type).getActualTypeArguments()[1];
        if (presenterType instanceof Class && presenterType != Object.class) {
            try {
                presenter = (P) ((Class<?>) presenterType).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A presenter class without an accessible no-argument constructor makes onCreate
                // fail with an IllegalStateException that wraps the reflection error.
                throw new IllegalStateException(e);
            }
            // The cast to V is unchecked: the activity is passed as the view without checking that
            // it implements V.
            if (presenter instanceof BasePresenter) {
                ((BasePresenter<V>) presenter).attachView((V) this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching drops the presenter's reference to this destroyed activity. Presenters that
        // are not BasePresenter subclasses are left as they are.
        if (presenter instanceof BasePresenter) {
            ((BasePresenter<?>) presenter).detachView();
        }
    }

    public Context getContext() {
        return this;
    }

    /** 绑定公共标题栏，在 setContentView 之后调用 */
    protected void initBaseHead() {
        // A lookup returns null when the current layout lacks that id, so fields for absent header
        // parts stay null.
        baseHeadLayout = findViewById(R.id.rl_basehead);
        baseHeadBack = findViewById(R.id.iv_basehead_back);
        baseHeadRight = findViewById(R.id.iv_basehead_right);
        baseHeadTitle = findViewById(R.id.tv_basehead_title);
        baseHeadTitleLayout = findViewById(R.id.ll_basehead_title);
        baseHeadInfoLayout = findViewById(R.id.ll_basehead_info);
        baseHeadInfoTitle = findViewById(R.id.tv_basehead_info_title);
        baseHeadInfoUser = findViewById(R.id.tv_basehead_info_user);
        baseHeadInfoDepartment = findViewById(R.id.tv_basehead_info_department);
        baseHeadInfoHospital = findViewById(R.id.tv_basehead_info_hospital);
    }
}
