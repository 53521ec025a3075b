package db;

import com.wellavan.dhcloud.R;

/**
 * The pay and loan screens' layouts.
 */
public final class LayoutIds {
    public static final int activityWantToPay = R.layout.activity_want_to_pay;
    public static final int dialogCardList = R.layout.dialog_card_list;
    public static final int itemBankCard = R.layout.item_bank_card;
    public static final int itemLoan = R.layout.item_loan;
    public static final int itemLoanOffer = R.layout.item_loan_offer;
    public static final int activity_alipay_sure = R.layout.activity_alipay_sure;
    public static final int startLoan = R.layout.activity_start_loan;
    public static final int photographIdCard = R.layout.activity_photograph_id_card;
    public static final int photographLicense = R.layout.activity_photograph_license;
    public static final int activityMyLoan = R.layout.activity_my_loan;
    public static final int activityMyInformation = R.layout.activity_my_information;
    public static final int activityClause = R.layout.activity_clause;
}
