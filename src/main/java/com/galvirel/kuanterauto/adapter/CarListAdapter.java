/*
 * Shows the user's vehicles in a list. Each row has a left pane with the brand icon, brand and
 * model, and plate number, and a fixed-width right pane with a delete button. Tapping the left
 * pane opens the detail screen with that vehicle. Tapping delete asks for confirmation, sends a
 * delete request with the saved access token, and shows a progress dialog. delCarHandler receives
 * the result, closes the dialog and, on success, has the hosting CarListActivity reload its data.
 * The adapter must therefore be built from a CarListActivity, after a token has been saved.
 */
package com.galvirel.kuanterauto.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvirel.kuanterauto.GalvirelAutoApplication;
import com.galvirel.kuanterauto.R;
import com.galvirel.kuanterauto.activity.CarDetailActivity;
import com.galvirel.kuanterauto.activity.CarListActivity;
import com.galvirel.kuanterauto.api.BaseApi;
import com.galvirel.kuanterauto.api.VehicleInfoApi;
import com.galvirel.kuanterauto.model.AccessToken;
import com.galvirel.kuanterauto.model.BaseResponse;
import com.galvirel.kuanterauto.model.ResponseCodeConstants;
import com.galvirel.kuanterauto.model.VehicleInfo;
import com.galvirel.kuanterauto.utils.BrandStrToIconUtil;
import com.galvirel.kuanterauto.utils.DataLoader;
import com.galvirel.kuanterauto.utils.SharePrefenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 车辆 ListView 适配器
 */
public class CarListAdapter extends BaseAdapter {

	/**
	 * 品牌图标
	 */
	private ImageView brand_logo_iv;
	/**
	 * 车辆品牌型号
	 */
	private TextView car_brand_and_model_tv;
	/**
	 * 车牌号
	 */
	private TextView licensePlateNumber_tv;

	/**
	 * 右侧按钮 -- 删除车辆
	 */
	private Button delete_car;
	/**
	 * ListView Item 左视图
	 */
	private View item_left;
	/**
	 * Like the other row view fields, this is reassigned on every getView call, so it points at
	 * the most recently built row. The listeners capture the local vehicleInfo instead of these
	 * fields.
	 */
	private View item_right;

	/**
	 * 车辆信息
	 */
	public List<VehicleInfo> vehicleInfos;
	/**
	 * 右侧按钮选项的宽度
	 */
	private int mRightViewWidth = 160;
	/**
	 * Used to inflate rows, build dialogs and start the detail screen; delCarHandler also casts it
	 * to CarListActivity.
	 */
	private Activity fromActivity;

	/**
	 * 进度对话框
	 */
	private ProgressDialog progressDialog;

	/**
	 * 自定义网络请求工具类
	 */
	public DataLoader dataLoader;

	/**
	 * Read once in the constructor; a token saved later is not seen by this adapter.
	 */
	private String accessTokenStr;

	public static final int CHOOSE_DATE = 0;
	public static final int CHOOSE_BRAND = 1;
	public static int flag;
	public static int changeIndex;

	/**
	 * Shared by all rows: the merchant_default drawable is shown while loading, for an empty URI
	 * and on failure. Images are cached in memory and on disk and decoded as RGB_565.
	 */
	private DisplayImageOptions options;
	private BrandStrToIconUtil brandStrToIconUtil = new BrandStrToIconUtil();

	/**
	 * 构造方法
	 * 
	 * @param pVehicleInfos
	 * @param pFromActivity
	 * @param pRightViewWidth
	 */
	public CarListAdapter(List<VehicleInfo> pVehicleInfos,
			Activity pFromActivity, int pRightViewWidth) {
		vehicleInfos = pVehicleInfos;
		fromActivity = pFromActivity;
		mRightViewWidth = pRightViewWidth;
		// One loader per adapter, passed to every delete request.
		dataLoader = new DataLoader(fromActivity);

		// The stored token is dereferenced right away, so one must already be saved when the
		// adapter is built.
		AccessToken accessToken = SharePrefenceUtil
				.getAccessToken(fromActivity);
		accessTokenStr = accessToken.getAccess_token();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.merchant_default)
				.showImageForEmptyUri(R.drawable.merchant_default)
				.showImageOnFail(R.drawable.merchant_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return vehicleInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return vehicleInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflating against the parent with attachToRoot false lets the item's layout params
		// resolve for the list; a fresh view is made on each call.
		View view = LayoutInflater.from(fromActivity).inflate(
				R.layout.car_listview_item, parent, false);

		item_left = view.findViewById(R.id.item_left);
		item_right = view.findViewById(R.id.item_right);
		delete_car = (Button) view.findViewById(R.id.delete_car);
		delete_car.setText("删除");

		// 车辆品牌、型号描述
		brand_logo_iv = (ImageView) view.findViewById(R.id.brand_logo_iv);
		car_brand_and_model_tv = (TextView) view
				.findViewById(R.id.car_brand_and_model_tv);
		licensePlateNumber_tv = (TextView) view
				.findViewById(R.id.licensePlateNumber_tv);

		// 动态设置item_left,item_right布局
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightViewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		item_right.setLayoutParams(lp2);

		final VehicleInfo vehicleInfo = vehicleInfos.get(position);

		// 本地有该品牌的图标就用本地的, 否则加载服务器上的图标
		int brandIcon = brandStrToIconUtil.getBrandIcon(vehicleInfo.getBrand());
		String relativeUrl = vehicleInfo.getBrandImage();
		// Backslashes in the server path become slashes so it can be joined to image_url, e.g.
		// "brand\\a.png" becomes "brand/a.png".
		if(relativeUrl != null)
			relativeUrl = relativeUrl.replace("\\", "/");
		if (brandIcon != 0)
			brand_logo_iv.setImageResource(brandIcon);
		else
			ImageLoader.getInstance().displayImage(BaseApi.image_url + relativeUrl,
				brand_logo_iv,
				options, GalvirelAutoApplication.animateFirstListener);
		car_brand_and_model_tv.setText(vehicleInfo.getBrand() + "  "
				+ vehicleInfo.getModel());
		licensePlateNumber_tv.setText(vehicleInfo.getPlateNumber());

		// The final vehicleInfo is captured, so each row opens its own vehicle even after later
		// rows overwrite the view fields.
		item_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(fromActivity, CarDetailActivity.class);
				// Passed as an intent extra, so VehicleInfo must be Serializable or Parcelable.
				intent.putExtra("VehicleInfo", vehicleInfo);
				fromActivity.startActivity(intent);
				fromActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		delete_car.setOnClickListener(new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						fromActivity);
				// On API 14 and above the builder is replaced by one using the light Holo theme;
				// older devices keep the default theme.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					builder = new AlertDialog.Builder(fromActivity,
							AlertDialog.THEME_HOLO_LIGHT);
				}

				builder.setMessage("\n确定删除" + vehicleInfo.getBrand()
						+ vehicleInfo.getModel() + "吗?\n");

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// The result comes back through delCarHandler: what 1 carries the
								// response text, and what -1 reports a server problem.
								VehicleInfoApi.vehicleDelete(accessTokenStr,
										vehicleInfo.getId(), dataLoader,
										delCarHandler);

								// The dialog is opened after the request is started; cancelling it
								// finishes the whole activity.
								showProgress("正在删除数据中...");
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();
			}
		});

		return view;
	}

	/**
	 * Creates the dialog on first use. If one exists but is hidden, it is given the new message
	 * and shown again. If one is already showing, the call does nothing, so its message stays as
	 * it was. Cancelling it finishes fromActivity.
	 */
	private void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(fromActivity);
			progressDialog.setCanceledOnTouchOutside(false);
			// requestWindowFeature has to come before the dialog is first shown, which is why it
			// precedes show().
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(message);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					fromActivity.finish();
				}
			});
			progressDialog.show();
		} else if (!progressDialog.isShowing()) {
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(message);
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					fromActivity.finish();
				}
			});
		}
	}

	/**
	 * Nulling the field makes the next showProgress build a new dialog.
	 */
	protected void finishProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 删除车辆信息 Hanlder事件
	 */
	Handler delCarHandler = new Handler() {

		// The no-argument Handler binds to the looper of the thread that built the adapter, so the
		// toasts and dialog calls here run on that thread.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				finishProgress();

				String result = (String) msg.obj;
				// A result equal to the network error text counts as a failed delete; any other
				// text is parsed as a JSON BaseResponse.
				if (!result.equals("网络连接错误")) {
					try {
						BaseResponse<Object> cardInfoListResp = JSON
								.parseObject(result,
										new TypeReference<BaseResponse<Object>>() {
										});

						// On the success code the activity fetches the list again; the vehicle is
						// not removed from vehicleInfos here.
						if (cardInfoListResp.getCode() == ResponseCodeConstants.success) {
							((CarListActivity) fromActivity).getCarListData();
						} else {
							Toast.makeText(fromActivity,
									cardInfoListResp.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						finishProgress();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(fromActivity, "删除失败!", Toast.LENGTH_SHORT)
							.show();
					finishProgress();
				}
				break;
			// For what -1 a server or connection error toast is shown and the dialog is closed.
			case -1:
				Toast.makeText(fromActivity, "服务器异常,或已断开与服务器的连接,请稍后再试!",
						Toast.LENGTH_SHORT).show();
				finishProgress();
				break;
			}
		}
	};

	public List<VehicleInfo> getVehicleInfos() {
		return vehicleInfos;
	}

	/**
	 * getView reads vehicleInfos on each call, so rows built after the swap show the new list.
	 */
	public void setVehicleInfos(List<VehicleInfo> vehicleInfos) {
		this.vehicleInfos = vehicleInfos;
	}
}
