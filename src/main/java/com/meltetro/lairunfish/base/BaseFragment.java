/*
 * Base class for fragments that builds its view once, reuses it afterwards, takes callbacks from
 * the host activity, and logs each lifecycle step. onCreateView asks the subclass for the view
 * through getRootView and runs initData only on the first call. Later calls return the cached
 * rootView, and onDestroyView takes that view off its parent so it can be attached again. When
 * attached, the host is stored as FragmentListener, and through the Activity overload also as
 * DataListener, whenever it implements them.
 */
package com.meltetro.lairunfish.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltetro.lairunfish.interfaces.DataListener;
import com.meltetro.lairunfish.utils.LogUtils;

public abstract class BaseFragment extends Fragment {
    public BaseFragment() {
    }

    protected View rootView;
    /**
     * Can be set through setDataListener or by onAttach(Activity); if the host activity implements
     * DataListener, attaching replaces any listener set earlier with the setter.
     */
    protected DataListener dataListener;
    protected FragmentListener fragmentListener;

    public void setDataListener(DataListener callback) {
        this.dataListener = callback;
    }


    protected abstract View getRootView(LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState);

    protected abstract void initData();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d(this, "onActivityCreated");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.d(this, "onAttach");
        if (activity instanceof FragmentListener)
            fragmentListener = (FragmentListener) activity;
        if (activity instanceof DataListener) {
            dataListener = (DataListener) activity;
            LogUtils.e(this, "onAttach接口强转");
        } else {
            LogUtils.e(this, "onAttach接口不强转");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtils.d(this, "onAttach");
        if (context instanceof FragmentListener)
            fragmentListener = (FragmentListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(this, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives onDestroyView, so a fragment that returns from the back stack gets the
        // same view back and initData does not run a second time.
        if (rootView == null) {
            rootView = getRootView(inflater, container, savedInstanceState);
            initData();
        }
        LogUtils.d(this, "onCreateView");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(this, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d(this, "onDestroyView");
        if (rootView != null) {
            // The cached view has to leave its old parent before the next onCreateView, because
            // Android will not add a view that still has a parent to another container.
            ViewGroup viewgroup = (ViewGroup) rootView.getParent();
            LogUtils.d(this, viewgroup.getClass().getSimpleName());
            viewgroup.removeView(rootView);
        }
    }

    public void jumpToNextActivity(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    /**
     * reqCode comes back with the result in this fragment's onActivityResult.
     */
    public void jumpToNextForResult(Class<?> cls, int reqCode) {
        Intent intent = new Intent(getActivity(), cls);
        startActivityForResult(intent, reqCode);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.d(this, "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d(this, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(this, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d(this, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(this, "onStop");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.d(this, "onViewCreated");
    }


    /**
     * Request code with the value 64 that callers can pass as reqCode to jumpToNextForResult.
     */
    public static final int REQUEST_CODE_CITY = 0x40;


    /**
     * Implemented by the host activity and picked up in onAttach, so the fragment can report an
     * event as an int type together with a Bundle of data.
     */
    public interface FragmentListener {
        void fragmentClick(int type, Bundle data);
    }
}
