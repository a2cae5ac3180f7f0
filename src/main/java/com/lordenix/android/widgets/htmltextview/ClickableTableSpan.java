/*
 * Abstract clickable span that carries the HTML of one table; subclasses supply newInstance so
 * each table can get its own span and html.
 */
package com.lordenix.android.widgets.htmltextview;

import android.text.style.ClickableSpan;

public abstract class ClickableTableSpan extends ClickableSpan {

    protected String tableHtml;
    public void setTableHtml(String html) {
        tableHtml = html;
    }

    public String getTableHtml() {
        return tableHtml;
    }

    public abstract ClickableTableSpan newInstance();
}
