/*
 * Converts every text given to the label into HTML in setText, escaping markup characters and
 * turning line breaks into <br>, so JLabel renders several lines.
 */
package com.meldavex.rx.guiutils.components;

import javax.swing.JLabel;

/**
 * A label that shows each line of its text on a line of its own. Plain text is shown as HTML with its markup
 * characters escaped and its line breaks kept; text that already starts with "&lt;html&gt;" is shown as given.
 */
public class MultiLineLabel extends JLabel
{
    public MultiLineLabel()
    {
        super();
    }

    public MultiLineLabel(String text)
    {
        super();
        setText(text);
    }

    @Override
    public void setText(String text)
    {
        // Every set goes through the conversion, including the one made by the text constructor.
        super.setText(toHtml(text));
    }

    private static String toHtml(String text)
    {
        // Null and any text already starting with '<html>', in any letter case, pass through
        // unchanged.
        if (text == null || text.regionMatches(true, 0, "<html>", 0, 6))  //NON-NLS
            return text;

        StringBuilder html = new StringBuilder("<html>");  //NON-NLS
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': html.append("&lt;"); break;  //NON-NLS
                case '>': html.append("&gt;"); break;  //NON-NLS
                case '&': html.append("&amp;"); break;  //NON-NLS
                case '\r':
                    // A CR LF pair counts as one break and a lone CR as one too: 'a\r\nb' and
                    // 'a\rb' both give '<html>a<br>b</html>'.
                    if (i + 1 < text.length() && text.charAt(i + 1) == '\n')
                        i++;
                    html.append("<br>");  //NON-NLS
                    break;
                case '\n': html.append("<br>"); break;  //NON-NLS
                default: html.append(c);
            }
        }
        return html.append("</html>").toString();  //NON-NLS
    }
}
