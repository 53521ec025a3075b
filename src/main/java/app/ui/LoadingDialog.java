package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.wellavan.dhcloud.R;

/**
 * Custom loading dialog.
 */
public class LoadingDialog extends ProgressDialog {
    
    /**
     * Uses the PayDialog style. onCreate replaces the default progress content with the custom
     * layout.
     */
    public LoadingDialog(Context context) {
        super(context, R.style.PayDialog);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
    }
}
