/*
 * Fills the numbered placeholders of a forum phrase and renders the result as HTML.
 */
package com.ixvetec.model.beans;

import android.text.Html;
import android.text.Spanned;

/**
 * A forum phrase: HTML text with {1}, {2}.. placeholders.
 */
public class Phrase {

    private String text;

    public Phrase(String text) {
        this.text = text;
    }

    public Spanned getPhrase(String[] args) {
        String result = text;
        // Placeholders are 1-based: args[0] fills {1}, so "{1} and {2}" with ["x", "y"] gives "x
        // and y"; placeholders with no argument stay as text.
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + (i + 1) + "}", args[i]);
        }
        return Html.fromHtml(result);
    }
}
