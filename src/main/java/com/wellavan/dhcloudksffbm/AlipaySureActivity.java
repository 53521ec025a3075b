/*
 * Shows a payment QR code and a fee breakdown built from Intent extras, and captures the visible
 * window as a bitmap on demand. onCreate binds the views and parses four amount extras as doubles.
 * It then computes the goods amount and the fee total and decodes the base64 "picture" extra into
 * the ImageView. click serves both the confirm and the screenshot button. It captures the decor
 * view, then either posts a PayConfirm with code "1" on PayBus or writes the capture as a PNG
 * through saveCutPic.
 */
package com.wellavan.dhcloudksffbm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavan.dhcloud.R;

import app.ui.DebugLog;
import app.ui.ScreenCounter;

import db.PayBus;
import db.PayConfirm;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a QR code decoded from the "picture" extra together with a fee breakdown. The screen
 * capture can be saved to storage or posted on PayBus.
 */
public class AlipaySureActivity extends Activity {
	/**
	 * Filled lazily on the first click and reused by every later one.
	 */
	private Bitmap screenshot = null;
	private ImageView iv;
	private TextView t_validity;
	private TextView t_payAmount;
	private TextView jxs_shouxufei_yushi;
	private TextView brand_shouxufei_yushi;
	private TextView shouxufei_heji_yushi;
	private TextView daozhang_yushi;
	private TextView ti_cardName;
	private TextView ti_cardNum;
	private TextView ti_contents;
	private TextView ti_goodsAmount;
	private Button btn_back;
	private String pictureBase64; // 二维码base64后的图片数据
	private String time_long; // 二维码有效期
	String payAmount;
	String alipayRate;
	private String ygBrandFee;
	private String ygJxsFee;
	private String ygArrivalAmount;
	String showContents;
	Double pay_amount;
	Double jxsFee;
	Double brandFee;
	Double daozhang;
	/**
	 * Set by click just before saveCutPic reads it.
	 */
	String path;
	/**
	 * Full name of the last PNG that saveCutPic wrote or tried to write.
	 */
	String imagePath;

	/**
	 * 保存截图
	 */
	private void saveCutPic() {
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String data = sdf.format(new Date());
			DebugLog.log("config.numb==" + data);
			// The name is Screen_, then the 14-digit timestamp, then the counter, then .png; click
			// bumps the counter before each save, so two saves within the same second still get
			// different names.
			imagePath = path + "/" + "Screen_" + data + ScreenCounter.count
					+ ".png";
			File imageFile = new File(imagePath);
			// Creates the whole directory chain on the first save.
			if (!file.exists()) {
				file.mkdirs();
			}
			if (!imageFile.exists()) {
				imageFile.createNewFile();
			}
			 fos = new FileOutputStream(imageFile);
			// PNG is lossless, so the quality argument 90 has no effect.
			screenshot.compress(Bitmap.CompressFormat.PNG, 90, fos);
			// 写入SD卡
			fos.flush();
			fos.close();

			// Reached only when writing succeeds; any exception skips the toast and is only
			// printed.
			Toast.makeText(AlipaySureActivity.this,
					"截屏文件已保存至SDCard/AcmePayment/ScreenImage/下",
					Toast.LENGTH_LONG).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private String getSdCardPath()
	{
		// Gives a usable path only when external storage is mounted; otherwise it returns null.
		boolean exist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		File sdDir = null;
		if (exist)
		{
			sdDir = Environment.getExternalStorageDirectory();
			// 获取外存目录
		}
		return sdDir == null ? null : sdDir.toString();

	}
	public void click(View v) {
		// 初始化Bitmap
		if (screenshot == null) {
			// Runs only while screenshot is null, so both buttons use the screen as captured at
			// the first click.
			WindowManager wm = this.getWindowManager();
			 screenshot = Bitmap.createBitmap(wm.getDefaultDisplay().getWidth(), wm
					.getDefaultDisplay().getHeight(), Bitmap.Config.ARGB_8888);
			View view = getWindow().getDecorView();
			// 设置是否可以进行绘图缓存
			view.setDrawingCacheEnabled(true);
			// 返回这个缓存视图
			screenshot = view.getDrawingCache();
		}
		// Confirm posts the same capture without writing anything to storage.
		if (v.getId() == R.id.btn_confirm) {
			PayConfirm confirm = new PayConfirm();
			confirm.code = "1";
			confirm.bitmap = screenshot;
			PayBus.instance.postConfirm(confirm);
		} else if (v.getId() == R.id.btn_screenshot && getSdCardPath() != null) {
			// Saving is silently skipped when external storage is not mounted, because
			// getSdCardPath then returns null.
			path = getSdCardPath() + "/AcmePayment/ScreenImage";
			ScreenCounter.count++;
			saveCutPic();
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alipay_sure);
		btn_back = (Button) this.findViewById(R.id.btn_back);

		iv = (ImageView) findViewById(R.id.iv_qrcode);
		t_validity = (TextView) this.findViewById(R.id.t_validity);
		t_payAmount = (TextView) this.findViewById(R.id.t_payAmount);
		shouxufei_heji_yushi = (TextView) this.findViewById(R.id.shouxufei_heji_yushi);
		daozhang_yushi = (TextView) this.findViewById(R.id.daozhang_yushi);
		ti_cardName = (TextView) this.findViewById(R.id.ti_cardName);
		ti_cardNum = (TextView) this.findViewById(R.id.ti_cardNum);
		ti_contents = (TextView) this.findViewById(R.id.ti_contents);
		ti_goodsAmount = (TextView) this.findViewById(R.id.ti_goodsAmount);
		brand_shouxufei_yushi = (TextView) this.findViewById(R.id.brand_shouxufei_yushi);
		jxs_shouxufei_yushi = (TextView) this.findViewById(R.id.jxs_shouxufei_yushi);

		Intent intent = getIntent();
		/* 获取参数 */
		pictureBase64 = intent.getStringExtra("picture");
		alipayRate = intent.getStringExtra("alipayRate");
		payAmount = intent.getStringExtra("payAmount");
		showContents = intent.getStringExtra("showContents");
		ygArrivalAmount = intent.getStringExtra("ygArrivalAmount");
		// The brand fee arrives under the "ygKsfFee" key.
		ygBrandFee = intent.getStringExtra("ygKsfFee");
		ygJxsFee = intent.getStringExtra("ygJxsFee");
		ti_cardName.setText(intent.getStringExtra("cardName"));
		ti_cardNum.setText(intent.getStringExtra("cardNum"));
		// These four extras must hold numeric strings; a missing or non-numeric one makes
		// parseDouble throw, and onCreate fails.
		pay_amount = Double.parseDouble(payAmount);
		daozhang = Double.parseDouble(ygArrivalAmount);
		brandFee = Double.parseDouble(ygBrandFee);
		jxsFee = Double.parseDouble(ygJxsFee);
		// 设置详情
		t_payAmount.setText("\u00a5" + payAmount + "元");

		ti_contents.setText(showContents);
		/* 日期处理 */
		time_long = intent.getStringExtra("time_long");
		t_validity.setText("二维码的有效期至：" + time_long);

		// Goods amount is the pay amount minus the payer's fee: payAmount "100" and ygJxsFee
		// "0.60" display 99.40.
		ti_goodsAmount.setText("您预付的货款金额：￥"
				+ String.format("%.2f", pay_amount - jxsFee) + "元");
		// The fee, arrival and pay amount lines show the extras exactly as received; only the
		// computed values are formatted to two decimals.
		brand_shouxufei_yushi.setText("示例品牌承担的手续费：￥" + ygBrandFee + "元");
		jxs_shouxufei_yushi.setText("您承担的手续费：￥" + ygJxsFee + "元");
		// Total is brand fee plus payer fee, so 0.30 and 0.60 display 0.90.
		shouxufei_heji_yushi.setText("预估手续费总额：￥"
				+ String.format("%.2f", (brandFee + jxsFee)) + "元");

		daozhang_yushi.setText("预估到账金额：￥" + ygArrivalAmount + "元");

		// 将二维码生成图片放至imageview
		byte[] imagebyte = Base64.decode(pictureBase64, Base64.DEFAULT);
		// The picture extra must be valid base64; BitmapFactory returns null for bytes it cannot
		// decode, which leaves the ImageView empty.
		Bitmap bm = BitmapFactory.decodeByteArray(imagebyte, 0,
				imagebyte.length);
		iv.setImageBitmap(bm);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen without posting anything to PayBus.
				finish();
			}
		});

	}
}
