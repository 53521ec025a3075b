/*
 * Interprets small script strings. preprocessScript strips the "script:" prefix, puts the app
 * version in place of Util.getVersion() and resolves a leading if/else by comparing versions.
 * handleScriptCall parses a single call expression: a double-quoted alert opens a one-button
 * dialog kept in the static currentDialog, and startMiniprogram launches a WeChat mini program
 * through the open SDK. findMatchingBracket and isConditionTrue serve the if resolution. Failures
 * are swallowed: handleScriptCall prints the stack trace, and preprocessScript returns an empty
 * string.
 */
package live;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.util.AppHelper;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;

import java.util.ArrayList;

/**
 * 脚本桥接器
 */
public class ScriptBridge {

    public static String scriptPrefix = "script:"; 
    /**
     * preprocessScript passes this to replaceAll as a regular expression, hence the escaped
     * parentheses; every occurrence is replaced by the app version.
     */
    public static String versionPattern = "Util.getVersion\\(\\)"; 
    public static String functionsPrefix = "FunctionUtils.";
    public static String utilPrefix = "Util.";
    public static String alertName = "alert";
    
    /**
     * Holds only the latest alert; each alert's button dismisses that alert.
     */
    private static ConfirmDialog currentDialog = null;
    
    static ConfirmDialog getCurrentDialog() {
    	return currentDialog;
    }
    
    public static void handleScriptCall(final Context context, String script, MenuInfo info) {
    	try {
    		if (TextUtils.isEmpty(script)) {
    			return;
    		}
	    	String call = "";
	    	// Prefixes are tested in this order, so a script that contains both "FunctionUtils."
	    	// and "alert" is parsed as a FunctionUtils call. The call runs from just after the
	    	// prefix up to and including the last ')', e.g.
	    	// FunctionUtils.startMiniprogram('abc','p') gives startMiniprogram('abc','p').
	    	if (script.contains(functionsPrefix)) {
	    		call = script.substring(script.indexOf(functionsPrefix) + functionsPrefix.length(), script.lastIndexOf(')') + 1);
	    	} else if (script.contains(utilPrefix)) {
	    		call = script.substring(script.indexOf(utilPrefix) + utilPrefix.length(), script.lastIndexOf(')') + 1);
	    	} else if (script.contains(alertName)) {
	    		call = script.substring(script.indexOf(alertName) + alertName.length(), script.lastIndexOf(')') + 1);
	    		// Only a single double-quoted argument opens a dialog: alert("Hi") yields call
	    		// ("Hi") and the message Hi. Any other alert form falls through with an empty
	    		// function name and does nothing.
	    		if (call.startsWith("(\"") && call.endsWith("\")")) {
					// The listener must dismiss its own dialog, which doesn't exist yet when the
					// listener is built. This one-element array is a final reference that is
					// filled in afterwards.
					final ConfirmDialog[] alert = new ConfirmDialog[1];
					currentDialog = alert[0] = new ConfirmDialog(context, context.getString(R.string.ZKGJ002419),
							call.substring(2, call.length() - 2), ConfirmDialog.TYPE_SINGLE, new ConfirmDialog.ConfirmDialogListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
										case R.id.button3:
										alert[0].dismiss();
										break;
									}
								}
							});
					currentDialog.show();
					return;
				}
	    	} else {
	    		return;
	    	}
			// A call without '(' or ')' throws here or above, and the catch at the end swallows
			// it.
			int parenIndex = call.indexOf('(');
			String funname = call.substring(0, parenIndex);
			String funparam = call.substring(call.indexOf('(') + 1, call
					.lastIndexOf(')'));
			System.out.println("funname:" + funname + "  funparam:" + funparam);
			if ("startMiniprogram".equals(funname)) {
				// YOUR_MINIPROGRAM_ID,pages/index/index
				ArrayList<String> params = new ArrayList<String>();
				AppHelper.splitToList(funparam, ',', params);
				for (int i = 0; i < params.size(); i++) {
					// Each argument is trimmed and loses one pair of matching single or double
					// quotes, so  "abc"  becomes abc; mismatched quotes stay.
					String param = params.get(i).trim();
					if ((param.startsWith("'") && param.endsWith("'")) ||
							(param.startsWith("\"") && param.endsWith("\""))) {
						params.set(i, param.substring(1, param.length() - 1));
					}
				}
				// With fewer than two arguments nothing is launched, but the slide transition
				// below still runs.
				if (params.size() >= 2) {
					int type = 0;
					final IWXAPI api = WXAPIFactory.createWXAPI(context, 
							context.getString(R.string.key_weixin));
					if (api.isWXAppInstalled()) {
						final WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
						req.userName = params.get(0);
						req.path = params.get(1);
						// The type comes only from the fourth argument, and only 1 or 2 is
						// accepted: 'abc','p','x','2' gives type 2, while '5' or a non-number
						// leaves 0. The third argument is never read.
						if (params.size() > 3) {
							int programType = AppHelper.parseIntOrDefault(params.get(3), 0);
							if (1 == programType || 2 == programType) {
								type = programType;
							}
						}
						req.miniprogramType = type;
						api.sendReq(req);
					} else {
						// The toast is posted only for an Activity context; either way the method
						// returns before the transition.
						if (context instanceof Activity) {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, context.getString(R.string.wx_notinstall),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
						return;
					}
				}
				if (context instanceof Activity) {
					((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public static String preprocessScript(String script) {
    	if (script == null) {
    		return "";
    	}
    	try {
    		if (script.length() == 0) {
    			return "";
    		}
			script = script.replaceAll(scriptPrefix, "");
			script = script.replaceAll(versionPattern, AppHelper.getAppVersion());
			// Resolves one leading if. For "if('2.1'>='2.0'){A}else{B}", "if" is dropped,
			// findMatchingBracket cuts out the parenthesised condition, and the first or the else
			// block is kept with its braces: {A} here, or {B} when the condition is false. '('
			// must follow "if" directly, because findMatchingBracket scans from index 0.
			if (script.startsWith("if")) {
				script = script.substring(2);
				int startIndex = script.indexOf('(');
				int endIndex = findMatchingBracket(script, '(', ')');
				String condition = script.substring(startIndex, endIndex + 1);
				String remains = script.substring(endIndex + 1);
				if (isConditionTrue(condition)) {
					startIndex = remains.indexOf('{');
					endIndex = findMatchingBracket(remains, '{', '}');
					script = remains.substring(startIndex, endIndex + 1);
				} else {
					startIndex = remains.indexOf('{');
					endIndex = findMatchingBracket(remains, '{', '}');
					remains = remains.substring(endIndex + 1);
					// Skips "else" to reach the second block; if there is no second block, indexOf
					// gives -1, substring throws and the method returns "".
					remains = remains.substring(remains.indexOf('{'));
					endIndex = findMatchingBracket(remains, '{', '}');
					script = remains.substring(0, endIndex + 1);
				}
				if (script.startsWith("if")) {
					script = preprocessScript(script);
				}
			}
    	} catch (Exception e) {
    		// Any parsing failure yields "", the same result as null or empty input.
    		return "";
    	}
    	return script;
    }
    
    /**
     * Strips parentheses and single quotes, then splits on ">=". ('2.1'>='2.0') compares 2.1 with
     * 2.0 and is true when compareVersion returns zero or more; any other shape counts as true.
     */
    public static boolean isConditionTrue(String condition) {
    		condition = condition.replace('(', ' ').replace(')', ' ');
    		condition = condition.replace("'", "").trim();
    		String[] conditions = condition.split(">=");
			if (conditions != null && conditions.length == 2) {
				int compared = AppHelper.compareVersion(conditions[0].trim(), conditions[1].trim());
				return compared >= 0;
			}
    		return true;
    }
    
    /**
     * Returns the index where nesting depth first returns to zero, e.g. 5 for "(a(b))c". The
     * string must start with leftBracket; otherwise depth is zero at index 0 and 0 is returned,
     * which is also the result when the brackets never balance.
     */
    public static int findMatchingBracket(String script, char leftBracket, char rightBracket) {
    	int len = script.length();
    	int count = 0;
    	int match = 0;
    	for (int i = 0; i < len; i++) {
    		char ch = script.charAt(i);
    		if (ch == leftBracket) {
    			count++;
    		} else if (ch == rightBracket) {
    			count--;
    		}
    		if (count == 0) {
    			match = i;
    			break;
    		}
    	}
    	return match;
    }
}
