/*
 * Backs a list of bank cards with one row view per card: each row shows an icon picked by exact
 * match of the bank code, the card number decoded from Base64, and a label derived from the card
 * type. getView inflates item_bank_card only when no recycled view is passed in, caches the three
 * child views in a CardViewHolder stored as the view's tag, and on reuse reads them back from that
 * tag before rebinding. The card list is kept as the reference given to the constructor, and
 * getCount reads its size on every call.
 */
package app.adapter;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.finance.model.BankCard;
import app.ui.DebugLog;

import com.wellavan.dhcloud.R;

import java.util.ArrayList;

public class CardAdapter extends BaseAdapter {
    /**
     * 当前上下文
     */
    private Context context;

    /**
     * 保存卡数据
     */
    private ArrayList<BankCard> cards;

    /**
     * ViewHolder
     */
    class CardViewHolder {
        /**
         * Filled once per inflated row so that rebinding a recycled row skips the findViewById
         * lookups; all three are set before the holder is attached as the tag.
         */
        ImageView iconView;
        TextView numberView;
        TextView typeView;
    }

    /**
     * 构造方法
     *
     * @param context: Context
     * @param cards    : 银行卡数据
     */
    public CardAdapter(Context context, ArrayList<BankCard> cards) {
        // Stores the list without copying it; a null list is accepted and getCount reports it as
        // zero rows.
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows; otherwise the row count is the current list size, which is
        // logged on every call.
        if (cards != null) {
            DebugLog.log("mData.size()" + cards.size());
            return cards.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. Declare a reference variable named 'holder' for our ViewHolder
        CardViewHolder holder = null;

        // 2. Is convertView null
        if (convertView == null) {

            // 4.create a new viewholder
            holder = new CardViewHolder();

            // 6.layout resource use layoutinflater 2 convertView
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_bank_card, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.bankCardIcon);
            holder.numberView = (TextView) convertView.findViewById(R.id.bankCardNumber);
            holder.typeView = (TextView) convertView.findViewById(R.id.bankCardType);

            // 3.set the tag for rowview
            convertView.setTag(holder);
        } else {
            // A recycled view was inflated by the branch above, so its tag holds the
            // CardViewHolder with the same three child views.
            holder = (CardViewHolder) convertView.getTag();
        }

        // The string "null" marks a missing bank code, and the bank code itself must not be null.
        // Codes must match these eight-character strings exactly; any other code leaves the row
        // without an icon.
        holder.iconView.setImageDrawable(null);
        // Each of the sixteen branches maps one code to the drawable named bank_icon_ followed by
        // that code; for example, "03050000" selects bank_icon_03050000.
        if (!cards.get(position).getBankCode().equals("null")) {
            // 8.getview bank icon
            if (cards.get(position).getBankCode().equals("01020000")) {
                holder.iconView.setImageResource(R.drawable.bank_icon_01020000);
            } else if (cards.get(position).getBankCode().equals("01030000")) {
                holder.iconView.setImageResource(R.drawable.bank_icon_01030000);
            } else if (cards.get(position).getBankCode().equals("01050000")) {
                holder.iconView.setImageResource(R.drawable.bank_icon_01050000);
            } else if (cards.get(position).getBankCode().equals("01040000")) {
                holder.iconView.setImageResource(R.drawable.bank_icon_01040000);
            } else if (cards.get(position).getBankCode().equals("01000000")) {
                holder.iconView.setImageResource(R.drawable.bank_icon_01000000);
            } else if (cards.get(position).getBankCode().equals("03080000")) {
                holder.iconView.setImageResource(R.drawable.bank_icon_03080000);
            } else if (cards.get(position).getBankCode().equals("03030000")) {
                holder.iconView.setImageResource(R.drawable.bank_icon_03030000);
            } else if (cards.get(position).getBankCode().equals("03060000")) {
                holder.iconView.setImageResource(R.drawable.bank_icon_03060000);
            } else if (cards.get(position).getBankCode().equals("03040000")) {
                holder.iconView.setImageResource(R.drawable.bank_icon_03040000);
            } else if (cards.get(position).getBankCode().equals("03090000")) {
                holder.iconView.setImageResource(R.drawable.bank_icon_03090000);
            } else if (cards.get(position).getBankCode().equals("03020000")) {
                holder.iconView.setImageResource(R.drawable.bank_icon_03020000);
            } else if (cards.get(position).getBankCode().equals("03070000")) {
                holder.iconView.setImageResource(R.drawable.bank_icon_03070000);
            } else if (cards.get(position).getBankCode().equals("03010000")) {
                holder.iconView.setImageResource(R.drawable.bank_icon_03010000);
            } else if (cards.get(position).getBankCode().equals("03100000")) {
                holder.iconView.setImageResource(R.drawable.bank_icon_03100000);
            } else if (cards.get(position).getBankCode().equals("04470000")) {
                holder.iconView.setImageResource(R.drawable.bank_icon_04470000);
            } else if (cards.get(position).getBankCode().equals("03050000")) {
                holder.iconView.setImageResource(R.drawable.bank_icon_03050000);
            }
        }

        // 9.set card number
        if (cards.get(position).getCardNum().equals("null")) {
            holder.numberView.setText("");
        } else {
            // The stored card number is Base64 text, decoded with NO_WRAP and turned into a String
            // with the platform default charset; for example, "MTIzNA==" shows as 1234. Text that
            // is not valid Base64 makes decode throw IllegalArgumentException.
            String num = new String(Base64.decode(cards.get(position).getCardNum(), Base64.NO_WRAP));
            holder.numberView.setText(num);
        }

        // 10.set card type
        DebugLog.log("type = " + cards.get(position).getCardType());
        // Only "1" gives the savings-card label, and any other value except the literal "null"
        // gets the credit-card label; "null" clears the text so a recycled row does not keep its
        // old label.
        if (cards.get(position).getCardType().equals("null")) {
            holder.typeView.setText("");
        } else if (cards.get(position).getCardType().equals("1")) {
            holder.typeView.setText("储蓄卡");
        } else {
            holder.typeView.setText("信用卡");
        }

        return convertView;
    }

}
