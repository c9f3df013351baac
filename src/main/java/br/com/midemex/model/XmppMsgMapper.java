/*
 * Extracts up to three values from the text between "<c>" tags in a message string into the public
 * fields c1, c2 and c3.
 */
package br.com.midemex.model;

public class XmppMsgMapper {

	public String ref, cf, c, c1, c2, c3, ce, st, dt;
	

	public void setCValues(String cVals) {
		// Piece 0 holds text before the first tag and is skipped. For
		// "<msg><c>a</c><c>b</c></msg>" this gives c1 "a", c2 "b" and c3 "". With fewer than two
		// tags, the fields stay unchanged.
		String[] cValuesAr = cVals.split("<c>");
		if(cValuesAr.length > 2) {
			String cValString;
			for(int i = 0; i< cValuesAr.length; i++) {
				cValString = cValuesAr[i];
				cValString = cValString.replace("</c>","");
				cValString = cValString.replace("</msg>","");
				cValString = cValString.replace("<![CDATA[","");
				cValString = cValString.replace("]]>","");
				cValuesAr[i] = cValString;
			}
			
			int cValsLength = cValuesAr.length;
			c1 = cValuesAr[1];
			c2 = cValuesAr[2];
			c3 = cValsLength > 3 ? cValuesAr[3] : "";
		}
	}
}
