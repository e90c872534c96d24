// iText 5 API over OpenPDF (iText itself is AGPL and not used): an OpenPDF font named by an iText
// font family; the style constants are OpenPDF's.
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {
	public enum FontFamily {
		COURIER(com.lowagie.text.Font.COURIER),
		HELVETICA(com.lowagie.text.Font.HELVETICA),
		TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN);

		final int family;

		FontFamily(int family) {
			this.family = family;
		}
	}

	public Font(FontFamily family, float size, int style) {
		super(family.family, size, style);
	}

	public Font(FontFamily family, float size, int style, BaseColor color) {
		super(family.family, size, style, color);
	}
}
