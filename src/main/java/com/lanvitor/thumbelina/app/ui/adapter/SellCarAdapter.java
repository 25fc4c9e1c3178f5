/*
 * Binds a list of cars for sale to rows that show the series name and a delete button. A tap sends
 * a delete request through the UserDao taken from IocContainer. On a successful reply the car is
 * removed from the adapter's list and the rows refresh. If a DeleteCarCallBack is set, it hears
 * noData once the list is empty. The list passed in is held by reference, so removals change the
 * caller's list too.
 */
package com.lanvitor.thumbelina.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.model.SellCarModel;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SellCarAdapter extends BaseAdapter {
    Context mContext;
    private List<SellCarModel> carModelList;

    /**
     * Optional listener; while it is null, an emptied list is not reported.
     */
    private DeleteCarCallBack mDeleteCarCallBack;

    private Activity mActivity;
    private LayoutInflater mInflater;

    public SellCarAdapter(Activity activity,List<SellCarModel> carModelList){

        this.carModelList = carModelList;
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(mActivity);
    }

    /**
     * Only swaps the reference; the rows change only after notifyDataSetChanged is called.
     */
    public void setData(List<SellCarModel> carModelList){
        this.carModelList = carModelList;
    }

    @Override
    public int getCount() {
        return carModelList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the SellCarModel.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A row is inflated only when there is no view to reuse; its child views are cached in a
        // ViewHolder on the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.sell_cars_items, null);
            holder.carSerise = (TextView)convertView.findViewById(R.id.car_serise);
            holder.carDelete = (ImageButton)convertView.findViewById(R.id.car_delete_btn);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.carSerise.setText(carModelList.get(position).getSeriesName());

        // The car is read at bind time, so the request sends the id of the car this row was bound
        // to, and its reply removes that car wherever it now stands in the list.
        final SellCarModel car = carModelList.get(position);
        final String id = car.getId();

        // A new listener is set on every bind, so a recycled row's button deletes the car it shows
        // now, not the one it showed before.
        holder.carDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetTask netTask = new NetTask(mActivity) {
                    @Override
                    public void doInUI(Response response, Integer transfer) {
                        // On a failed reply the list and rows stay as they were.
                        if (response.isSuccess()) {
                            MobclickAgent.onEvent(mActivity, "person_del");
                            // remove(Object) drops the first element equal to car; if it is
                            // already gone, nothing changes.
                            carModelList.remove(car);
                            setData(carModelList);
                            notifyDataSetChanged();
                            if (carModelList.size() == 0 && mDeleteCarCallBack != null) {
                                mDeleteCarCallBack.noData();
                            }
                        }
                    }
                };
                // deleteSellCar is handed the NetTask, whose doInUI above handles the reply.
                UserDao userDao = IocContainer.getShare().get(UserDao.class);
                userDao.deleteSellCar(netTask, id);
            }
        });

        return convertView;
    }

    public final class ViewHolder {
        public TextView carSerise;
        public ImageButton carDelete;
    }

    public void setDeleteCarCallBack(DeleteCarCallBack deleteCarCallBack){
        mDeleteCarCallBack = deleteCarCallBack;
    }

    public interface DeleteCarCallBack{
        public void noData();
    }
}
