/*
 * Base fragment that puts its title on the host activity when created or shown again, and keeps
 * one shared progress dialog for network requests. As the request callback, it dismisses that
 * dialog when a response arrives, if the activity is still alive. On low memory it clears the
 * image loader's memory cache.
 */
package com.norronor.redpay.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.dravefen.http.IRequestCallback;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.utils.ImageLoaderUtil;
import com.norronor.redpay.widget.CustomProgressDialog;

public class BaseFragment extends Fragment implements IRequestCallback,View.OnClickListener {


    /**
     * Created on the first startProgressDialog call and reused after that; it stays null until
     * then, which stopProgressDialog allows for.
     */
    protected Dialog mProgressDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initTitle();
        }
    }

    protected void initTitle() {
        String title = getTitle();
        // A null or empty title leaves the activity's title as it is, but the options menu is
        // still rebuilt.
        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
        }
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoaderUtil.getImageLoader().clearMemoryCache();
    }

    public String getTitle(){
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 网络请求
     */
    protected void netWorkRequest(){}

    @Override
    public void callback(ResponseData data, int tag) {
        // Skips the dismissal once the activity is gone or finishing, because a response can
        // arrive after the screen has closed.
        if(getActivity() != null && !getActivity().isFinishing()){
            stopProgressDialog();
        }
    }

    public void startProgressDialog(){
        // Callers must be attached to an activity, because getActivity() is used here without a
        // null check.
        if(getActivity().isFinishing()){
            return;
        }
        if(mProgressDialog==null){
            mProgressDialog = CustomProgressDialog.createDialog(getActivity());
        }
        if(!mProgressDialog.isShowing()){
            mProgressDialog.show();
        }
    }

    public void stopProgressDialog(){
        if(mProgressDialog!=null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }
}
