// iText 5 API over OpenPDF (iText itself is AGPL and not used): a colour as OpenPDF takes it.
package com.itextpdf.text;

import java.awt.Color;

public class BaseColor extends Color {
	public static final BaseColor RED = new BaseColor(255, 0, 0);

	public BaseColor(int red, int green, int blue) {
		super(red, green, blue);
	}
}
