/*
 * Binds a list of loans to rows inflated from item_loan, showing product name, debit number, an
 * amount with a ¥ prefix and two decimals, start and end dates, and an icon loaded from a base URL
 * string resource plus the loan's image path. Child views are cached in a LoanViewHolder kept as
 * the row's tag, so recycled rows only rebind data. setItems swaps the backing list without
 * notifying the list view itself.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.finance.model.LoanInfo;
import app.image.ImageLoader;

import com.wellavan.dhcloud.R;


import java.text.DecimalFormat;
import java.util.ArrayList;

public class LoanAdapter extends BaseAdapter {
    private Context context;
    /**
     * Package-visible and replaced wholesale by setItems; getCount and getView read it directly,
     * and both need it to be non-null.
     */
    ArrayList<LoanInfo> items;

    /**
     * ViewHolder
     */
    class LoanViewHolder {
        TextView nameView;
        TextView debitNumberView;
        TextView amountView;
        TextView startDateView;
        TextView endDateView;
        ImageView iconView;
    }

    /**
     * 构造函数
     *
     * @param context Context
     * @param items   借款列表
     */
    public LoanAdapter(Context context, ArrayList<LoanInfo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * 设置借款列表
     *
     * @param items ArrayList<app.finance.model.LoanInfo>
     */
    public void setItems(ArrayList<LoanInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so an id stays tied to an item only while the list
        // order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. Declare a reference variable named 'holder' for our ViewHolder
        LoanViewHolder holder = null;

        // 2. Is convertView null
        if (convertView == null) {

            // 3. create a new viewholder
            holder = new LoanViewHolder();

            // 4. layout resource use inflate 2 convertView
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_loan, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.loanProductName);
            holder.debitNumberView = (TextView) convertView.findViewById(R.id.loanDebitNumber);
            holder.amountView = (TextView) convertView.findViewById(R.id.loanAmount);
            holder.startDateView = (TextView) convertView.findViewById(R.id.loanStartDate);
            holder.endDateView = (TextView) convertView.findViewById(R.id.loanEndDate);
            holder.iconView = (ImageView) convertView.findViewById(R.id.loanIcon);

            // 5.set the tag for rowview
            convertView.setTag(holder);
        } else {
            holder = (LoanViewHolder) convertView.getTag();
        }

        // 6.set data
        LoanInfo info = items.get(position);
        holder.nameView.setText(info.getProductName());
        holder.debitNumberView.setText(info.getDebitNumber());

        // set amount
        DecimalFormat df = new DecimalFormat("######0.00");
        // The amount arrives as text and is parsed as a double; the pattern forces exactly two
        // decimals and at least one integer digit, so "1234.5" shows as ¥1234.50 and ".5" as
        // ¥0.50. A null or non-numeric amount makes parseDouble throw.
        String amount = df.format(Double.parseDouble(info.getLoanAmount()));
        holder.amountView.setText("¥" + amount);

        holder.startDateView.setText(info.getLoanStartDate());
        holder.endDateView.setText(info.getLoanEndDate());
        // getImgUrl must be a path relative to the fixed base.
        ImageLoader.with(context).load(context.getString(R.string.loan_image_url)
                + info.getImgUrl()).into(holder.iconView);

        return convertView;
    }
}
