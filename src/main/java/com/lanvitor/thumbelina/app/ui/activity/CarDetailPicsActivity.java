/*
 * Shows a car's detail pictures as a scrolling list, with a back button and page analytics. The
 * picture list comes from application-wide state in TLApplication rather than from the launching
 * Intent, so it must be filled before this screen opens. The two view fields are never assigned
 * here; they are bound through their @InjectView ids. onCreate builds a caching image option set,
 * and the adapter uses it to load each row. onResume and onPause bracket the visible time for
 * MobclickAgent.
 */
package com.lanvitor.thumbelina.app.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lanvitor.android.framework.activity.BaseActivity;
import com.lanvitor.android.framework.ioc.annotation.InjectView;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.model.CarDetailPicsModel;
import com.lanvitor.thumbelina.app.ui.adapter.DetailPicsAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CarDetailPicsActivity extends BaseActivity {
    @InjectView(id = R.id.car_detail_pic_list_back)
    private ImageView picListBack;

    @InjectView(id = R.id.car_detail_pic_list)
    private ListView picsList;

    private DisplayImageOptions options;

    private DetailPicsAdapter detailPicsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_car_detail_pics);

        // This reads whatever list TLApplication holds when the screen is created, and the adapter
        // receives that same reference.
        List<CarDetailPicsModel> picList = TLApplication.getCarDetailPicList();
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build(); // 创建展示的对象
        detailPicsAdapter = new DetailPicsAdapter(this, picList, options);
        picsList.setAdapter(detailPicsAdapter);

        picListBack.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               CarDetailPicsActivity.this.onBackPressed();
                                           }
                                       }
        );

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing is handled here, so item selection is left to default processing.
        return false;
    }

    @Override
    protected void onResume() {
        // This page name must match the one passed to onPageEnd in onPause so that the two calls
        // pair up.
        MobclickAgent.onPageStart("DetailPicActivity"); //统计页面
        MobclickAgent.onResume(this); // 统计时长

        super.onResume();
    }

    @Override
    protected void onPause() {

        MobclickAgent.onPageEnd("DetailPicActivity"); //统计页面
        MobclickAgent.onPause(this);
        super.onPause();
    }


}
