package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import resources.Layouts;
import resources.Styles;

/**
 * Custom loading dialog.
 */
public class LoadingDialog extends ProgressDialog {
    
    /**
     * Uses the loadingDialog style. onCreate replaces the default progress content with the custom
     * layout.
     */
    public LoadingDialog(Context context) {
        super(context, Styles.loadingDialog);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.loadingDialog);
    }
}
