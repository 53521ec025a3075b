/*
 * Supplies one list row per selected supplier, showing company, customer, customer code, supplier,
 * brand and salesman, plus tappable contact numbers. bindData replaces the adapter's own copy of
 * the data, and getView binds each row from that copy, reusing recycled row views through a
 * ViewHolder kept in the row's tag. Phone taps read the number from the tapped layout's tag and
 * pass it to PhoneUtil.callPhone, which needs the bound context to be an Activity.
 */
package app.supplier;

import app.util.PhoneUtil;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;

import java.util.ArrayList;

public class SupplierAdapter extends BaseAdapter {
    /**
     * The adapter's own list; bindData copies into it, so later additions or removals in the
     * caller's list don't show until bindData runs again.
     */
    private ArrayList<SelectedSupplier> suppliers = new ArrayList<SelectedSupplier>();
    private Context context;

    /**
     * Must run before the list is displayed, since getView inflates and reads strings through this
     * context; a null list makes addAll throw. Nothing here calls notifyDataSetChanged, so callers
     * rebinding a visible list must do it.
     */
    public void bindData(Context context, ArrayList<SelectedSupplier> suppliers) {
        this.context = context;
        this.suppliers.clear();
        this.suppliers.addAll(suppliers);
    }

    @Override
    public int getCount() {
        return suppliers.size();
    }

    @Override
    public Object getItem(int position) {
        return suppliers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are just positions, so they do not stay tied to a supplier across rebinding.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflating with the parent but without attaching gives the row the parent's layout
        // params; the holder caches every lookup so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_selectsupplier, parent, false);
            holder = new ViewHolder();
            holder.companyText = (TextView) convertView
                    .findViewById(R.id.list_item_supplier_text_company);
            holder.customerText = (TextView) convertView
                    .findViewById(R.id.list_item_supplier_text_customer);
            holder.customerCodeText = (TextView) convertView
                    .findViewById(R.id.list_item_supplier_text_customercode);
            holder.supplierText = (TextView) convertView
                    .findViewById(R.id.list_item_supplier_text_supplier);
            holder.linkmanPhoneText = (TextView) convertView
                    .findViewById(R.id.text_linkman_phone);
            holder.linkmanPhoneLayout = (LinearLayout) convertView.findViewById(R.id.linkman_phone);
            holder.salesmanPhoneLayout = (LinearLayout) convertView.findViewById(R.id.llsalesmanphone);
            holder.brandText = (TextView) convertView
                    .findViewById(R.id.list_item_supplier_text_brand);
            holder.salesmanText = (TextView) convertView
                    .findViewById(R.id.list_item_supplier_text_salesman);
            holder.salesmanPhoneIcon = (ImageView) convertView.findViewById(R.id.salesman_phone_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SelectedSupplier supplier = suppliers.get(position);
        holder.companyText.setText(supplier.getTenantName());

        // Each label is a localized prefix joined to a field value; a null field shows as the text
        // null.
        String customerString = context.getString(R.string.customer)
                + supplier.getCustomName();
        holder.customerText.setText(customerString);

        String customerCodeString = context
                .getString(R.string.customercode)
                + supplier.getCustomCode();
        holder.customerCodeText.setText(customerCodeString);

        String supplier_ = context.getString(R.string.supplier)
                + supplier.getSupplierName();
        holder.supplierText.setText(supplier_);

        String brand = context.getString(R.string.brand) + supplier.getMainBrand();
        holder.brandText.setText(brand);

        String salesman = context.getString(R.string.salesman)
                + supplier.getSalerName() + "  " + supplier.getSalerMobile();
        holder.salesmanText.setText(salesman);

        // The contact row shows only when a main mobile exists; its tag carries the number for the
        // click handler below.
        if (!TextUtils.isEmpty(supplier.getMainMobile())) {
            holder.linkmanPhoneLayout.setVisibility(View.VISIBLE);
            holder.linkmanPhoneLayout.setTag(supplier.getMainMobile());
            holder.linkmanPhoneText.setText(supplier.getMainMobile());
        } else {
            holder.linkmanPhoneLayout.setVisibility(View.GONE);
        }

        // Set on every bind, even when the row is hidden; a GONE view gets no taps, so a recycled
        // row's stale tag is never read.
        holder.linkmanPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.callPhone((Activity) context, v.getTag().toString());
            }
        });

        // The tag is refreshed on every bind while the listener is set or cleared to match, so a
        // recycled row that once had a number stops dialing when the new supplier has none.
        holder.salesmanPhoneLayout.setTag(supplier.getSalerMobile());
        if(!TextUtils.isEmpty(supplier.getSalerMobile())) {
            holder.salesmanPhoneIcon.setVisibility(View.VISIBLE);
            holder.salesmanPhoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneUtil.callPhone((Activity) context, v.getTag().toString());
                }
            });
        } else {
            holder.salesmanPhoneIcon.setVisibility(View.GONE);
            holder.salesmanPhoneLayout.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Caches a row's child views; one instance lives in each inflated row's tag.
     */
    private class ViewHolder {
        TextView companyText;
        TextView customerText;
        TextView customerCodeText;
        TextView supplierText;
        TextView linkmanPhoneText;
        LinearLayout linkmanPhoneLayout;
        TextView brandText;
        TextView salesmanText;
        LinearLayout salesmanPhoneLayout;
        ImageView salesmanPhoneIcon;
    }
}
