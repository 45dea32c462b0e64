package gs.template.edit.videoeditor.widget;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rejects an edit unless the resulting text matches mPattern or could still become a match as more
 * characters are typed.
 */
public class PatternInputFilter implements InputFilter{
	private Pattern mPattern;
	
	public PatternInputFilter(Pattern pattern){
		if(pattern != null){
			mPattern = pattern;
		}
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Text as it would read after this edit
		StringBuilder builder = new StringBuilder();
		builder.append(dest.subSequence(0, dstart).toString()).append(source.subSequence(start, end))
		.append(dest.subSequence(dend,  dest.length()).toString());
		
		// hitEnd is true when the matcher ran out of input, e.g. "12" against \d{3}. Returning
		// null keeps the edit and "" drops it.
		final Matcher matcher = mPattern.matcher(builder.toString());
		
		// Accept input that matches or may still grow into a match
		return (matcher.matches() || matcher.hitEnd()) ? null : "";
	}
	
}
