/*
 * Binds finance products to item_loan_offer rows showing an icon, the name, the daily rate, the
 * term in months and a status button. For complete products the button shows the status name,
 * coloured pay_on for status "01" and pay_off otherwise. For incomplete products it prompts for
 * the first missing set of details and is always coloured pay_on. Child views are cached in an
 * OfferViewHolder stored as the row's tag, and setItems replaces the list without notifying the
 * view.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.finance.model.FinanceProduct;
import app.image.ImageLoader;

import com.wellavan.dhcloud.R;


import java.util.ArrayList;

public class LoanOfferAdapter extends BaseAdapter {

    /**
     * 当前上下文Context
     */
    private Context context;

    /**
     * 贷款产品列表
     */
    private ArrayList<FinanceProduct> items;

    /**
     * ViewHolder
     */
    class OfferViewHolder {
        TextView nameView;
        TextView rateView;
        TextView periodView;
        ImageView iconView;
        Button actionButton;
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param items   贷款产品列表
     */
    public LoanOfferAdapter(Context context, ArrayList<FinanceProduct> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * 设置items
     *
     * @param items ArrayList<app.finance.model.FinanceProduct>
     */
    public void setItems(ArrayList<FinanceProduct> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Needs a non-null list, as set by the constructor or by setItems.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. Declare a reference variable named 'holder' for our ViewHolder
        OfferViewHolder holder = null;

        // 2. Is convertView null
        if (convertView == null) {

            // 3. create a new viewholder
            holder = new OfferViewHolder();

            // 4. layout resource use inflate 2 convertView
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_loan_offer, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.offerProductName);
            holder.rateView = (TextView) convertView.findViewById(R.id.offerRateDay);
            holder.periodView = (TextView) convertView.findViewById(R.id.offerAllottedTime);
            holder.iconView = (ImageView) convertView.findViewById(R.id.offerIcon);
            holder.actionButton = (Button) convertView.findViewById(R.id.offerStatusButton);

            // 5. set the tag for rowview
            convertView.setTag(holder);
        } else {
            holder = (OfferViewHolder) convertView.getTag();
        }

        // 6. set data
        FinanceProduct offer = items.get(position);
        // The icon URL is the loan_image_url string resource followed by getImgUrl, joined as-is
        // with no separator added.
        ImageLoader.with(context).load(context.getString(R.string.loan_image_url)
                + offer.getImgUrl()).into(holder.iconView);
        holder.nameView.setText(offer.getProductName());
        // The rate and the term are shown as returned, after fixed prefixes; for example, a term
        // of 12 renders as "贷款期限  12月".
        holder.rateView.setText("日利率  " + offer.getInterestRateDay());
        holder.periodView.setText("贷款期限  " + offer.getAllottedTime() + "月");

        if (offer.isComplete()) {
            // The status is compared as a string, so only the exact value "01" gets pay_on;
            // getFinanceStatus must not return null here.
            if (offer.getFinanceStatus().equals("01")) {
                holder.actionButton.setBackgroundResource(R.color.pay_on);
            } else {
                holder.actionButton.setBackgroundResource(R.color.pay_off);
            }
            holder.actionButton.setText(offer.getFinanceStatusName());

        } else {
            // Checked in order and the first missing part decides the prompt: legal person, then
            // reviewer, then company. If none is missing, no text is set here.
            if (!offer.isLegComplete()) {
                holder.actionButton.setText("请完善企业法人资料");
            } else if (!offer.isRealComplete()) {
                holder.actionButton.setText("请完善审贷人资料");
            } else if (!offer.isEnterComplete()) {
                holder.actionButton.setText("请完善企业资料");
            }

            // Set after the prompt chain, so every incomplete product gets pay_on, replacing a
            // pay_off left on a recycled button.
            holder.actionButton.setBackgroundResource(R.color.pay_on);
        }

        return convertView;
    }

}
