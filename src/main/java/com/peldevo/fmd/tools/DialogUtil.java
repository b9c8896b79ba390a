/*
 * Builds and shows the app's dialogs on top of CustomDialog or a platform AlertDialog: progress
 * boxes, one- or two-button alerts, a text input dialog and a single-choice list. Every builder
 * converts plain text to escaped HTML through toHtml. It shows the dialog through show, which
 * skips Activities that are finishing, and returns it so the caller can later close it with
 * dismissDialog. Button listeners receive the dialog and decide themselves whether to close it;
 * when no listener is given, the button just dismisses.
 */
package com.peldevo.fmd.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.fmd.R;

import java.util.List;
import java.util.Map;

/**
 * 各种对话框：进度框、提示框、输入框、单选列表
 */
public class DialogUtil {

	/**
	 * Left-button callback. It receives the dialog and must dismiss it itself if the dialog should
	 * close.
	 */
	public interface OnLeftButtonListener {
		void onClick(Dialog dialog);
	}

	public interface OnRightButtonListener {
		void onClick(Dialog dialog);
	}

	/**
	 * Receives the typed text when the confirm button of the input dialog is pressed.
	 */
	public interface OnEidtDialogLeftButtonListener {
		void onClick(String text);
	}

	/**
	 * 转圈的进度框，没有按钮，点外面不消失
	 */
	public static CustomDialog showProgressDialog(Context context, String message) {
		return showProgressDialog(context, message, false);
	}

	/**
	 * showPercent 为 true 时显示数字进度条（用 CustomDialog.setPercent 更新），不能取消
	 */
	public static CustomDialog showProgressDialog(Context context, String message, boolean showPercent) {
		// No title or buttons. Without showPercent the back key can still close the dialog; only
		// outside touches are blocked.
		CustomDialog dialog = new CustomDialog(context);
		dialog.hideTitle();
		dialog.hideButton();
		dialog.setContent(toHtml(message));
		if (showPercent) {
			dialog.showPercent();
			dialog.setCancelable(false);
		}
		dialog.setCanceledOnTouchOutside(false);
		show(context, dialog);
		return dialog;
	}

	/**
	 * 提示框。rightText 为 null 时只有左边一个按钮；按钮没有监听时点击直接关闭
	 */
	public static Dialog showCustomAlertDialog(Context context, String title, String content,
			String leftText, String rightText, OnLeftButtonListener onLeftButtonListener,
			OnRightButtonListener onRightButtonListener) {
		return showAlert(context, title, toHtml(content), leftText, rightText, onLeftButtonListener,
				onRightButtonListener);
	}

	/**
	 * 同 showCustomAlertDialog，内容里两个 '|' 之间的文字显示为红色（'|' 本身不显示），
	 * 如 "金额为|￥12.50|,请支付" 中 "￥12.50" 为红色
	 */
	public static Dialog showCustomAlertRedDialog(Context context, String title, String content,
			String leftText, String rightText, OnLeftButtonListener onLeftButtonListener,
			OnRightButtonListener onRightButtonListener) {
		StringBuilder html = new StringBuilder();
		if (content != null) {
			// The -1 limit keeps empty pieces, so odd indexes always fall between bars: "a|b|c"
			// gives a, b, c with b red, and "|x|" gives "", x, "" with x red. An unmatched bar
			// colors everything after it.
			String[] parts = content.split("\\|", -1);
			for (int i = 0; i < parts.length; i++) {
				if (i % 2 == 1) {
					html.append("<font color=\"#FF0000\">").append(toHtml(parts[i])).append("</font>");
				} else {
					// Each piece is escaped on its own, so text inside the bars cannot open or
					// close tags.
					html.append(toHtml(parts[i]));
				}
			}
		}
		return showAlert(context, title, html.toString(), leftText, rightText, onLeftButtonListener,
				onRightButtonListener);
	}

	private static Dialog showAlert(Context context, String title, String htmlContent, String leftText,
			String rightText, final OnLeftButtonListener onLeftButtonListener,
			final OnRightButtonListener onRightButtonListener) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setTitle(title);
		dialog.setContent(htmlContent);
		dialog.hidleProgressBar();
		dialog.setLeftButtonText(leftText);
		// A given listener replaces the default dismiss, so a listener that does not close the
		// dialog leaves it on screen.
		dialog.setLeftButtonOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onLeftButtonListener != null) {
					onLeftButtonListener.onClick(dialog);
				} else {
					dismissDialog(dialog);
				}
			}
		});
		// A null rightText hides the right button and leaves a single-button alert.
		if (rightText == null) {
			dialog.hideRightButton();
		} else {
			dialog.setRightButtonText(rightText);
			dialog.setRightButtonOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onRightButtonListener != null) {
						onRightButtonListener.onClick(dialog);
					} else {
						dismissDialog(dialog);
					}
				}
			});
		}
		// Alerts close through their buttons or the back key, never through an outside tap.
		dialog.setCanceledOnTouchOutside(false);
		show(context, dialog);
		return dialog;
	}

	/**
	 * 输入框：title 标题，hint 输入提示，tip 显示在输入框上方的说明，text 初始内容，
	 * singleLine 为 false 时可以多行输入，maxLength 最多字数。点"确定"把内容交给监听并关闭，点"取消"关闭。
	 */
	public static Dialog showCustomEidtDialog(Context context, String title, String hint, String tip,
			String text, final OnEidtDialogLeftButtonListener onEidtDialogLeftButtonListener,
			boolean singleLine, int maxLength) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setTitle(title);
		dialog.hidleProgressBar();
		if (tip != null) {
			dialog.setContent(toHtml(tip));
		}
		// Built in code and inserted into the dialog's layout after create, below the content
		// text.
		final EditText editText = new EditText(context);
		editText.setHint(hint);
		if (singleLine) {
			editText.setSingleLine(true);
		} else {
			// Multi-line mode shows at least three lines, with the text starting at the top left.
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			editText.setMinLines(3);
			editText.setGravity(android.view.Gravity.TOP | android.view.Gravity.LEFT);
		}
		if (maxLength > 0) {
			// Caps typed or pasted text at maxLength characters; 0 or less means no limit.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		if (text != null) {
			editText.setText(text);
			// Puts the cursor after the initial text so typing appends to it.
			editText.setSelection(editText.getText().length());
		}

		// 先 create 出内容布局，再把输入框放到内容文字下面
		dialog.create();
		TextView contentView = (TextView) dialog.findViewById(R.id.content);
		if (tip == null) {
			// Without a tip the content view is hidden, so only the input shows.
			contentView.setVisibility(View.GONE);
		}
		ViewGroup parent = (ViewGroup) contentView.getParent();
		// Inserted directly after the content view in the same parent, so it sits where the
		// content text ends.
		parent.addView(editText, parent.indexOfChild(contentView) + 1,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.setLeftButtonText("确定");
		dialog.setLeftButtonOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onEidtDialogLeftButtonListener != null) {
					// The text is handed over first; then the dialog is always dismissed, whatever
					// the listener does.
					onEidtDialogLeftButtonListener.onClick(editText.getText().toString());
				}
				dismissDialog(dialog);
			}
		});
		dialog.setRightButtonText("取消");
		dialog.setRightButtonOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog(dialog);
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		show(context, dialog);
		return dialog;
	}

	/**
	 * 单选列表。icons 不为 null 时每行左边显示 "img"（drawable id）；checked 为 -1 时不选中任何一行。
	 * 点击一行交给 onItemClickListener（position 即 items 下标），由调用者关闭对话框。
	 */
	public static AlertDialog showCustomRadioDialog(final Context context, String title, final String[] items,
			final List<Map<String, Object>> icons, int checked,
			final AdapterView.OnItemClickListener onItemClickListener) {
		final ListView listView = new ListView(context);
		// Radio check marks appear only without icons. With icons the rows are plain text and
		// nothing stays checked.
		listView.setChoiceMode(icons == null ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items == null ? 0 : items.length;
			}

			@Override
			public Object getItem(int position) {
				return items[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view;
				if (icons == null) {
					// A recycled row is reused only if it is the matching view type; otherwise a
					// fresh row is inflated from the platform layout.
					view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
							: (CheckedTextView) LayoutInflater.from(context).inflate(
									android.R.layout.simple_list_item_single_choice, parent, false);
				} else {
					view = convertView instanceof TextView && !(convertView instanceof CheckedTextView)
							? (TextView) convertView
							: (TextView) LayoutInflater.from(context).inflate(
									android.R.layout.simple_list_item_1, parent, false);
					Drawable icon = null;
					// A missing map, an icons list shorter than items, or an "img" value that is
					// not an Integer leaves that row without an icon instead of failing.
					if (position < icons.size() && icons.get(position) != null) {
						Object img = icons.get(position).get("img");
						if (img instanceof Integer) {
							icon = context.getResources().getDrawable((Integer) img);
						}
					}
					// Set on every row, so a recycled view drops the previous row's icon when this
					// row has none.
					view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
					view.setCompoundDrawablePadding(DisplayUtil.dipToPx(context, 10));
				}
				view.setText(items[position]);
				return view;
			}
		});
		// An out-of-range checked value, including -1, leaves nothing selected; a valid one is
		// checked and scrolled into view.
		if (icons == null && items != null && checked >= 0 && checked < items.length) {
			listView.setItemChecked(checked, true);
			listView.setSelection(checked);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is not dismissed here; the caller must close it in its listener.
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(listView).create();
		// Unlike the alerts, this list closes on an outside tap.
		dialog.setCanceledOnTouchOutside(true);
		show(context, dialog);
		return dialog;
	}

	/**
	 * 关闭对话框；dialog 为 null 或没有显示时什么也不做
	 */
	public static void dismissDialog(Dialog dialog) {
		if (dialog == null) {
			return;
		}
		// dismiss can throw when the owning window is already gone. The error is logged and
		// ignored, so callers need not guard the call.
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			// 所属界面已经关闭
			LKLog.e("DialogUtil dismissDialog", e);
		}
	}

	/** 界面已经在关闭时不再显示 */
	private static void show(Context context, Dialog dialog) {
		// Non-Activity contexts always show the dialog. A finishing Activity is skipped because it
		// can no longer host the window.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog.show();
	}

	/** 普通文字转成 CustomDialog.setContent 用的 HTML：转义特殊字符，换行变 <br> */
	private static String toHtml(String text) {
		if (text == null) {
			return "";
		}
		// Example: "a<b\nc" becomes "a&lt;b<br>c", and null becomes an empty string.
		return TextUtils.htmlEncode(text).replace("\n", "<br>");
	}
}
