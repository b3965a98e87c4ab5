/*
 * Offers two map apps for driving to the stored order's coordinates, reusing the two-row pop_more
 * layout with new labels on its rows. Each tap first dismisses the popup. It then checks through
 * BaseActivity.isInstallByread that the target package is installed and that both order
 * coordinates are positive before launching; otherwise it shows a toast. The first row builds an
 * intent URI whose origin comes from the static MainActivity.lat and lon, and the second row
 * delegates to goToNaviActivity.
 */
package com.obmerel.worker.cusview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.net.URISyntaxException;

public class SelectNavigationPop extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private View mLayout;
	private TextView mbaidu;
	private TextView mGaode;
	private OrderBean mOrderBean;
	public SelectNavigationPop(BaseActivity context,OrderBean mOrderBean) {
		super(context);
		mContext=context;
		this.mOrderBean=mOrderBean;
		mLayout = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pop_more, null);
		// The layout's cancel and complain rows are reused, so onClick still switches on those two
		// ids.
		mbaidu = (TextView) mLayout.findViewById(R.id.pop_more_cancel);
		mbaidu.setText("百度导航");
		mbaidu.setOnClickListener(this);
		mGaode=(TextView) mLayout.findViewById(R.id.pop_more_complain);
		mGaode.setText("高德导航");
		mGaode.setOnClickListener(this);

		setContentView(mLayout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_more_cancel:

			dismiss();
			// Intent.getIntent parses the intent: URI text into an intent aimed at the named
			// package with scheme bdapp. A parse failure lands in the catch, and nothing is
			// launched.
			try {
				//百度地图导航的url
				final Intent intent = Intent.getIntent("intent://map/direction?"
						+ "origin=latlng:"+MainActivity.lat+","+MainActivity.lon
						+ "&destination=latlng:"+mOrderBean.getmOrderUserLat()+","+mOrderBean.getmOrderUserLon()
						+ "&src=thirdapp.navi.yourCompanyName.yourAppName#Intent;"
						+ "scheme=bdapp;package=com.baidu.BaiduMap;end");
				if(((BaseActivity) mContext).isInstallByread("com.baidu.BaiduMap")) {
					// A zero or negative latitude or longitude counts as invalid, e.g. an order
					// whose stored latitude is 0 never starts navigation.
					if(mOrderBean.getmOrderUserLat()>0&&mOrderBean.getmOrderUserLon()>0) {
						mContext.startActivity(intent);
						ILog.e("GasStation","百度地图客户端已经安装");
					}else {
						Utils.showToast("经纬度信息有误");
						dismiss();
					}
				} else {
					ILog.e("GasStation","没有安装百度地图客户端");
					Utils.showToast("您未安装百度地图客户端，无法执行导航操作！");
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			break;
		case R.id.pop_more_complain:

			dismiss();
			if(((BaseActivity) mContext).isInstallByread("com.autonavi.minimap")) {
				if(mOrderBean.getmOrderUserLat()>0&&mOrderBean.getmOrderUserLon()>0) {
					goToNaviActivity(mContext, "GasStation", null,
							mOrderBean.getmOrderUserLatString(),
							mOrderBean.getmOrderUserLonString(), "1", "2");
				}else {
					Utils.showToast("经纬度信息有误");
					dismiss();
				}
			} else {
				Utils.showToast("您未安装高德地图客户端，无法执行导航操作！");
			}
			
			break;

		default:
			break;
		}
	}
    public void goToNaviActivity(Context context, String sourceApplication,String poiname,
            String lat,String lon,String dev,String style) {
        StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=").append(sourceApplication);
        if(!TextUtils.isEmpty(poiname)){
            stringBuffer.append("&poiname=").append(poiname);
        }
        stringBuffer.append("&lat=").append(lat)
                .append("&lon=").append(lon)
                .append("&dev=").append(dev)
                .append("&style=").append(style);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
        // Limiting the intent to this package keeps other apps from handling the VIEW action.
        // startActivity throws if that package has no activity for it.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }
}
