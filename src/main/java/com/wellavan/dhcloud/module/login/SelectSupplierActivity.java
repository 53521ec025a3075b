/*
 * Shows the suppliers open to the logged-in user in pages of ten, lets the user search them, and
 * switches the session to the supplier the user taps. Every request goes through
 * RetryRequestExecutor with a SupplierHandler. The handler gets message 4 for list pages and hands
 * them to renderSuppliers for the first page or appendSuppliers for later ones, and message 5 for
 * the result of a selection. The fields pageIndex, loading, hasMore and searchKeyword are shared
 * by the scroll, search and clear paths. The "from" intent extra decides whether back works, what
 * an empty result does, and how a selection is delivered.
 */
package com.wellavan.dhcloud.module.login;

import app.util.PhoneUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebStorage;
import org.greenrobot.eventbus.EventBus;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.common.view.NoNetView;
import com.wellavan.dhcloud.common.view.ScrollListView;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpGetSupplierListResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.jsbridge.result.SupplierHolder;
import app.util.AppHelper;
import app.util.AppLogger;
import app.login.request.SupplierListRequest;
import app.login.request.SelectSupplierRequest;
import app.supplier.SupplierAdapter;
import app.request.RetryRequestExecutor;

public class SelectSupplierActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These tags are compared against the "from" extra; the constant is always the receiver of
	 * equals, so a missing extra (null fromSource) simply matches none of them.
	 */
	public static String fromLogin = "from_login";
	public static String fromMainExpires = "from_main_expires";
	public static String fromMain = "from_main";

	private SupplierHandler handler;

	private ScrollView scrollView;
	private NoNetView noNetView;
	private ImageView backImg;
	private TextView currentText;
	private View currentInfo;
	private TextView companyText;
	private TextView buyText;
	private TextView customerText;
	private TextView customerCodeText;
	private TextView supplierText;
	private TextView brandText;
	private TextView salesmanText;
	private TextView linkmanPhoneText;
	private LinearLayout linkmanPhoneLayout;
	private LinearLayout salesmanPhoneLayout;
	private ImageView salesmanPhoneIcon;
	private TextView otherText;
	private ScrollListView supplierListView;
	private ImageButton clearButton;
	private SupplierAdapter adapter;
	private ConfirmDialog dialog;
	private TextView noDataText;

	/**
	 * Paging state: the request offset is pageIndex * pageSize, so page 2 asks for rows 20 to 29;
	 * hasMore turns false once a page returns fewer than pageSize rows, and loading blocks a
	 * second scroll-triggered fetch until appendSuppliers resets it.
	 */
	private int pageSize = 10;
	private int pageIndex = 0;
	private boolean hasMore = true;
	private boolean loading = false;
	private String fromSource = "";
	private String searchKeyword;

	/**
	 * Backing list handed to the adapter; it leaves out the current supplier whenever that
	 * supplier is matched in a response.
	 */
	private ArrayList<SelectedSupplier> suppliers = new ArrayList<SelectedSupplier>();
	private SelectedSupplier selectedSupplier = null;

	/**
	 * Only reloads when a keyword was active, starting again from page 0 so the response replaces
	 * the list; clearing the text also fires afterTextChanged, which hides the clear button.
	 */
	private void clearSearch(EditText editText, View view) {
		if (!TextUtils.isEmpty(searchKeyword)) {
			searchKeyword = "";
			pageIndex = 0;
			loading = false;
			noDataText.setVisibility(View.GONE);
			loadSuppliers(pageIndex);
		}
		editText.setText("");
	}

	@Override public int getLayoutId() {
		return R.layout.activity_selectsupplier;
	}

	@Override public void initData() {
		fromSource = this.getIntent().getStringExtra("from");
		// Supplier the session is using now, if any; renderSuppliers pulls it out of the list and
		// shows it in its own block.
		selectedSupplier = (SelectedSupplier) getIntent().getSerializableExtra("selected_supplier");
		// Every list and select request is built with this handler, so it must exist before
		// loadSuppliers runs.
		handler = new SupplierHandler(this);
	}

	@Override public void initView() {
		final EditText searchEdit = (EditText) findViewById(R.id.searchEt);
		clearButton = (ImageButton) findViewById(R.id.search_clear);
		clearButton.setOnClickListener(v -> clearSearch(searchEdit, clearButton));

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the search bar layout from shifting as the
					// button toggles.
					clearButton.setVisibility(View.INVISIBLE);
				}
			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL also catches the hardware Enter key. The keyword is lowercased before
				// it is sent, and paging is reset so the result is rendered as a fresh first page.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					searchKeyword = searchEdit.getText().toString().toLowerCase();
					pageIndex = 0;
					loading = false;
					loadSuppliers(pageIndex);
					return true;
				}
				return false;
			}
		});

		scrollView = (ScrollView) findViewById(R.id.selectSupplier_scrollview);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				int scrollY = scrollView.getScrollY();
				// Load the next page once the list has been scrolled to the bottom
				if (scrollView.getChildAt(0).getHeight() - scrollView.getHeight() <= scrollView.getScrollY()) {
					if (hasMore && !loading) {
						// pageIndex is bumped before the request so the handler sees a nonzero
						// page and appends instead of replacing; returning false below leaves
						// normal scrolling untouched.
						pageIndex++;
						loading = true;
						loadSuppliers(pageIndex);
					}
				}
				return false;
			}
		});

		noNetView = (NoNetView) findViewById(R.id.nnv);
		noNetView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Retries whichever page failed, not page 0.
				loadSuppliers(pageIndex);
			}
		});
		noDataText = (TextView) findViewById(R.id.nodataTv);
		noDataText.setVisibility(View.GONE);

		backImg = (ImageView) findViewById(R.id.selectSupplier_img_back);
		backImg.setOnClickListener(this);
		// From login or an expired session there is no back target, so the back arrow is hidden;
		// goBack also does nothing for these sources.
		if (fromLogin.equals(fromSource) || fromMainExpires.equals(fromSource)) {
			backImg.setVisibility(View.INVISIBLE);
		}

		currentText = (TextView) findViewById(R.id.selectSupplier_text_current);
		currentInfo = findViewById(R.id.selectSupplier_item_current_info);
		currentInfo.setOnClickListener(this);
		companyText = (TextView) currentInfo.findViewById(R.id.list_item_supplier_text_company);
		buyText = (TextView) currentInfo.findViewById(R.id.list_item_supplier_text_buy);
		buyText.setVisibility(View.GONE);
		customerText = (TextView) currentInfo.findViewById(R.id.list_item_supplier_text_customer);
		customerCodeText = (TextView) currentInfo.findViewById(R.id.list_item_supplier_text_customercode);
		supplierText = (TextView) currentInfo.findViewById(R.id.list_item_supplier_text_supplier);
		brandText = (TextView) currentInfo.findViewById(R.id.list_item_supplier_text_brand);
		salesmanText = (TextView) currentInfo.findViewById(R.id.list_item_supplier_text_salesman);
		linkmanPhoneText = (TextView) currentInfo.findViewById(R.id.text_linkman_phone);
		linkmanPhoneLayout = (LinearLayout) currentInfo.findViewById(R.id.linkman_phone);
		salesmanPhoneLayout = (LinearLayout) currentInfo.findViewById(R.id.llsalesmanphone);
		salesmanPhoneIcon = (ImageView) currentInfo.findViewById(R.id.salesman_phone_icon);
		otherText = (TextView) findViewById(R.id.selectSupplier_text_other);

		// The current-supplier block stays hidden until the first page has been rendered.
		currentText.setVisibility(View.GONE);
		currentInfo.setVisibility(View.GONE);
		otherText.setVisibility(View.GONE);

		supplierListView = (ScrollListView) findViewById(R.id.selectSupplier_list);
		supplierListView.setFocusable(false);
		adapter = new SupplierAdapter();
		supplierListView.setAdapter(adapter);
		supplierListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes suppliers directly, which is the same list bound to the
				// adapter.
				SelectedSupplier selectedSupplier = suppliers.get(position);
				// The reply arrives in the handler as message 5.
				SelectSupplierRequest task = new SelectSupplierRequest(handler, selectedSupplier.getCustomId(), selectedSupplier.getSupplierId(), selectedSupplier.getTenantId(), selectedSupplier.getType());
				RetryRequestExecutor.getInstance().execute(task);
			}
		});

		// Single-button dialog that shows error messages from the select request; button3 only
		// dismisses it.
		dialog = new ConfirmDialog(this, "", ConfirmDialog.TYPE_SINGLE, new ConfirmDialog.ConfirmDialogListener() {
			@Override public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button3:
					dialog.dismiss();
					break;
				}
			}
		});
	}

	/**
	 * Replaces the whole list with a first page. With a current supplier and no keyword, the entry
	 * matching on tenantId, tenantUid and supplierId is kept out of the list, and its fresh copy
	 * replaces selectedSupplier. If no entry matches, the block still shows the copy from the
	 * intent.
	 */
	private void renderSuppliers(ArrayList<SelectedSupplier> list) {
		suppliers.clear();

		if (selectedSupplier != null) {
			if (TextUtils.isEmpty(searchKeyword)) {
				for (int i = 0; i < list.size(); i++) {
					if (selectedSupplier.getTenantId().equals(list.get(i).getTenantId())
					    && selectedSupplier.getTenantUid().equals(list.get(i).getTenantUid())
					    && selectedSupplier.getSupplierId().equals(list.get(i).getSupplierId())) {
						selectedSupplier = list.get(i);
					} else {
						suppliers.add(list.get(i));
					}
				}

				currentText.setVisibility(View.VISIBLE);
				currentInfo.setVisibility(View.VISIBLE);
				otherText.setVisibility(View.VISIBLE);

				companyText.setText(selectedSupplier.getTenantName());
				// Each label is a string resource prefix followed by the value, for example the
				// customer resource followed by the customer name.
				String customerText_tag = getString(R.string.customer) + selectedSupplier.getCustomName();
				customerText.setText(customerText_tag);
				String customerCodeText_tag = getString(R.string.customercode) + selectedSupplier.getCustomCode();
				customerCodeText.setText(customerCodeText_tag);

				String supplierText_tag = getString(R.string.supplier) + selectedSupplier.getSupplierName();
				supplierText.setText(supplierText_tag);
				String brandText_tag = getString(R.string.brand) + selectedSupplier.getMainBrand();
				brandText.setText(brandText_tag);
				String salesmanText_tag = getString(R.string.salesman) + selectedSupplier.getSalerName() + "  " + selectedSupplier.getSalerMobile();
				salesmanText.setText(salesmanText_tag);
				if (!TextUtils.isEmpty(selectedSupplier.getMainMobile())) {
					linkmanPhoneLayout.setVisibility(View.VISIBLE);
					// The number is kept in the view tag so the click handler below dials whatever
					// was set last.
					linkmanPhoneLayout.setTag(selectedSupplier.getMainMobile());
					linkmanPhoneText.setText(selectedSupplier.getMainMobile());
				} else {
					linkmanPhoneLayout.setVisibility(View.GONE);
				}

				linkmanPhoneLayout.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						PhoneUtil.callPhone((Activity) SelectSupplierActivity.this.mContext, v.getTag().toString());
					}
				});

				// The tag is set even when empty; the click listener is only attached when a
				// number exists.
				salesmanPhoneLayout.setTag(selectedSupplier.getSalerMobile());
				if (!TextUtils.isEmpty(selectedSupplier.getSalerMobile())) {
					salesmanPhoneIcon.setVisibility(View.VISIBLE);
					salesmanPhoneLayout.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							PhoneUtil.callPhone((Activity) SelectSupplierActivity.this.mContext, v.getTag().toString());
						}
					});
				} else {
					salesmanPhoneIcon.setVisibility(View.GONE);
					salesmanPhoneLayout.setOnClickListener(null);
				}
			} else {
				// While searching, the current supplier is listed with the others and the separate
				// block is hidden.
				suppliers.addAll(list);

				currentText.setVisibility(View.GONE);
				currentInfo.setVisibility(View.GONE);
				otherText.setVisibility(View.GONE);
			}
		} else {
			suppliers.addAll(list);

			currentText.setVisibility(View.GONE);
			currentInfo.setVisibility(View.GONE);
			otherText.setVisibility(View.GONE);
		}

		// An empty list hides the list view and leaves hasMultipleSuppliers unchanged.
		if (suppliers.size() == 0) {
			otherText.setVisibility(View.GONE);
			supplierListView.setVisibility(View.GONE);
		} else {
			// The flag is true only when coming from login with a list size other than one; from
			// login with three listed suppliers it is true, with one it is false.
			if (fromLogin.equals(fromSource) && suppliers.size() != 1) {
				DHApplication.hasMultipleSuppliers = true;
			} else {
				DHApplication.hasMultipleSuppliers = false;
			}
			if (!TextUtils.isEmpty(searchKeyword)) {
				otherText.setVisibility(View.GONE);
			} else {
				otherText.setVisibility(View.VISIBLE);
			}
			supplierListView.setVisibility(View.VISIBLE);
			// The same suppliers instance is rebound, so later appends only need
			// notifyDataSetChanged to show up.
			adapter.bindData(SelectSupplierActivity.this, suppliers);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Filters out the current supplier on every later page, even during a search, unlike
	 * renderSuppliers. Clearing loading here is what lets the next scroll fetch run.
	 */
	private void appendSuppliers(ArrayList<SelectedSupplier> list) {
		if (selectedSupplier != null) {
			for (int i = 0; i < list.size(); i++) {
				if (!selectedSupplier.getTenantId().equals(list.get(i).getTenantId())
				    || !selectedSupplier.getTenantUid().equals(list.get(i).getTenantUid())
				    || !selectedSupplier.getSupplierId().equals(list.get(i).getSupplierId())) {
					suppliers.add(list.get(i));
				}
			}
		} else {
			suppliers.addAll(list);
		}

		adapter.bindData(SelectSupplierActivity.this, suppliers);
		adapter.notifyDataSetChanged();
		loading = false;
	}

	/**
	 * The current-info block also routes here, but only the back arrow has a case, so tapping that
	 * block does nothing.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectSupplier_img_back: {
			goBack();
		} break;
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The first page is requested as soon as the screen is created.
		loadSuppliers(pageIndex);
	}

	private void loadSuppliers(int pageNo) {
		// The loading indicator is dismissed when message 4 arrives.
		showLoading("");

		int offset = pageNo * pageSize;
		SupplierListRequest task = new SupplierListRequest(handler, offset, pageSize, AppHelper.getUid(), searchKeyword);
		RetryRequestExecutor.getInstance().execute(task);
	}

	/**
	 * Holds the activity through a WeakReference and drops messages once it is gone. Overriding
	 * dispatchMessage sends every message through the switch below.
	 */
	private static class SupplierHandler extends Handler {
		private WeakReference<SelectSupplierActivity> activityRef;

		private SupplierHandler(SelectSupplierActivity activity) {
			activityRef = new WeakReference<SelectSupplierActivity>(activity);
		}

		@Override public void dispatchMessage(Message msg) {
			SelectSupplierActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 4:
				HttpGetSupplierListResponse listResponse = (HttpGetSupplierListResponse) msg.obj;
				activity.dismissLoading();
				// A null response is treated as a network failure: the no-network view replaces
				// the list, and tapping it retries the page.
				if (listResponse == null) {
					AppLogger.logError("SelectSupplierActivity GET_SUPPLIER_LIST_EVENT fail");
					activity.noNetView.setVisibility(View.VISIBLE);
					activity.noDataText.setVisibility(View.GONE);
					activity.scrollView.setVisibility(View.GONE);
				} else {
					activity.noNetView.setVisibility(View.GONE);
					activity.noDataText.setVisibility(View.GONE);
					activity.scrollView.setVisibility(View.VISIBLE);

					if (listResponse.getData() != null && listResponse.getData().getSupplierList() != null && listResponse.getData().getSupplierList().size() > 0) {
						// A short page ends paging; seven results against a page size of ten set
						// hasMore to false.
						if (listResponse.getData().getSupplierList().size() < activity.pageSize) {
							activity.hasMore = false;
						} else {
							activity.hasMore = true;
						}
						if (activity.pageIndex == 0) {
							activity.renderSuppliers(listResponse.getData().getSupplierList());
						} else {
							activity.appendSuppliers(listResponse.getData().getSupplierList());
						}
					} else {
						// An empty first page while searching only shows the no-data text.
						if (activity.pageIndex == 0 && !TextUtils.isEmpty(activity.searchKeyword)) {
							activity.noNetView.setVisibility(View.GONE);
							activity.noDataText.setVisibility(View.VISIBLE);
							activity.scrollView.setVisibility(View.GONE);
						} else {
							// An empty first page with no keyword sends the user to login. Coming
							// from main or from an expired session also clears the stored login
							// first; coming from login does not. Empty later pages only log.
							if (activity.pageIndex == 0 && ((fromMainExpires.equals(activity.fromSource)) || fromMain.equals(activity.fromSource))) {
								Toast.makeText(activity, activity.getString(R.string.nosupplier_hint), Toast.LENGTH_LONG).show();
								AppHelper.clearLoginInfo();
								activity.startActivity(new Intent(activity, LoginActivity.class));
								activity.finish();
							} else if (activity.pageIndex == 0 && fromLogin.equals(activity.fromSource)) {
								Toast.makeText(activity, activity.getString(R.string.nosupplier_hint), Toast.LENGTH_LONG).show();
								activity.startActivity(new Intent(activity, LoginActivity.class));
								activity.finish();
							}

							AppLogger.logError("SelectSupplierActivity GET_SUPPLIER_LIST_EVENT list is null");
						}
					}
				}
				break;
			case 5:
				HttpSelectSupplierResponse response = (HttpSelectSupplierResponse) msg.obj;
				if (response != null) {
					// Code "1" means success; the returned data is required before leaving.
					if ("1".equals(response.getCode())) {
						if (response.getData() != null) {
                            // From the main screen the new supplier data is posted as a
                            // SupplierHolder event; from any other source the home screen is
                            // opened with it.
                            if(fromMain.equals(activity.fromSource)){
                                EventBus.getDefault().post(new SupplierHolder(response.getData()));
                            }else {
                                AppHelper.openHome(activity, "", response.getData());
                            }

							// Web storage of the Tencent X5 web view is wiped before this screen
							// closes.
							WebStorage.getInstance().deleteAllData();
							activity.finish();
						} else {
							AppLogger.logError("SelectSupplierActivity SELECT_SUPPLIER_EVENT fail");
						}
					} else {
						// A failure with an empty message shows nothing.
						String errorMsg = response.getMessage();
						if (!TextUtils.isEmpty(errorMsg)) {
							activity.dialog.setMessage(errorMsg);
							activity.dialog.show();
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Only the main-screen source can leave this way; from login or an expired session the user
	 * must pick a supplier.
	 */
	private void goBack() {
		if (fromMain.equals(fromSource)) {
			finish();
		}
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is always consumed, so the system never finishes this activity on its own; goBack
		// decides.
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
