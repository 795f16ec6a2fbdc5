/*
 * Edit field that handles cut, copy and paste from the text context menu itself. It works on the
 * current selection, or on the whole text when the field lacks focus. Each action shows a toast
 * after cut or copy, and other menu items fall back to the default handling.
 */
package com.orange.phone.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.Toast;

import com.orange.phone.q0.DialerResources;
import com.orange.phone.q0.LayoutIds;

/**
 * Specific class for EditText in order to handle clipboard menu
 */
public class ClipboardEditText extends  androidx.appcompat.widget.AppCompatEditText{

    private Context mContext;
    private ClipboardManager mClipboard;

    public ClipboardEditText(final Context context) {
        this(context, null);
    }

    public ClipboardEditText(final Context context, final AttributeSet attrs) {
        // LayoutIds.mainLayout is passed as the default style attribute.
        this(context, attrs, LayoutIds.mainLayout);
    }

    public ClipboardEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public boolean onTextContextMenuItem(final int id) {
        final Editable content = getText();

        // Without focus, the range covers the whole text.
        int min = 0;
        int max = content.length();

        if (isFocused()) {
            final int selStart = getSelectionStart();
            final int selEnd = getSelectionEnd();

            // Selection ends may come in either order, or as -1 when there is no selection; this
            // orders them and clamps at 0. Example: a selection from 7 back to 3 gives min 3 and
            // max 7.
            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));
        }

        switch (id) {
            case android.R.id.cut:
                final ClipData cutData = ClipData.newPlainText(null, content.subSequence(min, max));
                mClipboard.setPrimaryClip(cutData);
                content.delete(min, max);
                // The cursor is left where the cut text was.
                setSelection(min);
                Toast.makeText(mContext, DialerResources.copiedMessage, Toast.LENGTH_SHORT).show();
                return true;
            case android.R.id.copy:
                final ClipData copyData = ClipData.newPlainText(null, content.subSequence(min, max));
                mClipboard.setPrimaryClip(copyData);
                // After a copy the cursor moves to the end of the copied range.
                setSelection(max);
                Toast.makeText(mContext, DialerResources.copiedMessage, Toast.LENGTH_SHORT).show();
                return true;
            case android.R.id.paste:
                // Paste replaces the range; an empty range (min == max) inserts at the cursor.
                paste(content, min, max);
                return true;
        }

        return super.onTextContextMenuItem(id);
    }

    private void paste(final Editable content, final int min, final int max) {

        final ClipData pasteData = mClipboard.getPrimaryClip();

        // Only the first clip item is used, converted to text; an empty clipboard leaves the
        // content unchanged.
        if (pasteData != null && pasteData.getItemCount() > 0) {
            final CharSequence paste = pasteData.getItemAt(0).coerceToText(mContext);
            if (paste != null) {
                content.replace(min, max, paste, 0, paste.length());
            }
        }
    }

}
