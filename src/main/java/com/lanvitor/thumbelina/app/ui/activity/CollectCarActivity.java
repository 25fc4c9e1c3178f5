/*
 * Shows the user's saved cars and hands the one picked back to the screen that opened it. onCreate
 * runs initView, which wires the list and back button and then starts request. Request asks
 * CarListDao for the saved cars through a NetTask, and the server's answer fills collectList and
 * the adapter, or reveals an empty-list hint. A row tap reads collectList at the tapped position,
 * puts that CarModel into a result Intent under "carModel" with RESULT_OK, and finishes. The back
 * button only finishes.
 */
package com.lanvitor.thumbelina.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.dao.CarListDao;
import com.lanvitor.thumbelina.app.model.CarModel;
import com.lanvitor.thumbelina.app.lanvitor.activity.BaseActivity;
import com.lanvitor.thumbelina.app.ui.adapter.CollectCarAdapter;

import java.util.List;

public class CollectCarActivity extends BaseActivity implements View.OnClickListener {

    private CarListDao carListDao;

    private ImageView iv_back;

    private CollectCarAdapter collectCarAdapter;
    // 收藏列表
    private List<CarModel> collectList;
    private ListView collectListv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_car);
        initView();
    }

    private void initView() {
        collectListv = (ListView) findViewById(R.id.list);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        request();
        collectListv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Row positions index collectList directly because the adapter was built on the
                // same list, so row 2 returns collectList.get(2).
                CarModel carModel=collectList.get(position);
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // putSerializable takes a Serializable, so CarModel travels by serialization, and
                // the caller reads it back under the "carModel" key.
                bundle.putSerializable("carModel",carModel);
                intent.putExtras(bundle);
                //setResult是设置回传值，第一个参数是状态标识，第二个参数是Intent，
                //  这样可以将信息回传到父页面，
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void request() {
        // The DAO comes from the shared IoC container rather than being constructed here.
        carListDao = IocContainer.getShare().get(CarListDao.class);
        NetTask netTask = new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {

                // On a failed response nothing changes, so the list stays empty and the empty hint
                // stays hidden.
                if (response.isSuccess()){
                    // Cars are read from the "data.cars.Items" path of the response body.
                    collectList = response.listFrom(CarModel.class, "data.cars.Items");

                    // An empty result shows fav_list_none instead of attaching an adapter.
                    if (collectList.size() > 0) {
                        collectCarAdapter = new CollectCarAdapter(CollectCarActivity.this,collectList);
                        collectListv.setAdapter(collectCarAdapter);
                    } else {
                        (findViewById(R.id.fav_list_none)).setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        carListDao.getCollectCar(netTask);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                // No result is set on this path, so the caller receives the default
                // RESULT_CANCELED.
                finish();
            default:
                break;
        }
    }


}
