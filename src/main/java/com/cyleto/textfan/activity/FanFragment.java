/*
 * Shows a fragment whose fan background image starts spinning as soon as its view is created:
 * onCreateView inflates the layout and hands the new view to startFanAnimation, which finds the
 * image in it and starts the loaded animation.
 */
package com.cyleto.textfan.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.cyleto.textfan.R;

public class FanFragment  extends Fragment {
    private ImageView fanBg;

    private void startFanAnimation(View v) {
        // 风扇背景开始旋转
        fanBg = v.findViewById(R.id.fan_bg);
        // Setting a LinearInterpolator after loading replaces any easing the resource declares, so
        // the image turns at a constant rate.
        Animation mainLightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        mainLightAnim.setInterpolator(lin);
        fanBg.startAnimation(mainLightAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_fragment, container, false);

        // The fan image is looked up through the freshly inflated view because getView() is still
        // null until onCreateView returns.
        startFanAnimation(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 创建广播过滤器
        IntentFilter filter = new IntentFilter();
        filter.addAction("STR_ACTION");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
