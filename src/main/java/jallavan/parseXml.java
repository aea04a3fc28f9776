/*
 * Loads the connection settings and the five macros from two XML files in the working directory
 * into static fields of procedureGenerali, and writes them back. main parses each file with leggi,
 * then reads each element's text with testo or its integer with numero. The two save methods build
 * a flat name/value array and pass it to scrivi, which rewrites the whole file under a root
 * element named after the file. A missing file or element yields empty strings and zeros rather
 * than an error.
 */
package jallavan;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Dati di connessione (datiConn.xml) e macro (macro.xml) nella cartella di lavoro.
 */
public class parseXml {

	/**
	 * Every field is assigned even when a file is absent, so any earlier values are replaced by ""
	 * or 0.
	 */
	public static void main() {
		Document dc = leggi("datiConn");
		procedureGenerali.userCall = testo(dc, "userCall");
		procedureGenerali.pwd = testo(dc, "pwd");
		procedureGenerali.locator = testo(dc, "locator");
		procedureGenerali.maxQrb = numero(dc, "maxQrb");
		procedureGenerali.filtro = numero(dc, "filtro");
		procedureGenerali.nomeDb = testo(dc, "nomeDb");

		// The second file is read whatever happened with the first, so the macros still load when
		// datiConn.xml is missing.
		dc = leggi("macro");
		procedureGenerali.setMacro_1 = numero(dc, "setMacro_1");
		procedureGenerali.setMacro_2 = numero(dc, "setMacro_2");
		procedureGenerali.setMacro_3 = numero(dc, "setMacro_3");
		procedureGenerali.setMacro_4 = numero(dc, "setMacro_4");
		procedureGenerali.setMacro_5 = numero(dc, "setMacro_5");
		procedureGenerali.txtMacro_1 = testo(dc, "txtMacro_1");
		procedureGenerali.txtMacro_2 = testo(dc, "txtMacro_2");
		procedureGenerali.txtMacro_3 = testo(dc, "txtMacro_3");
		procedureGenerali.txtMacro_4 = testo(dc, "txtMacro_4");
		procedureGenerali.txtMacro_5 = testo(dc, "txtMacro_5");
	}

	public static void salvaXml() {
		// The element names match the ones main reads, so saving and then calling main gives back
		// the same values.
		scrivi("datiConn", new String[] {
				"userCall", procedureGenerali.userCall,
				"pwd", procedureGenerali.pwd,
				"locator", procedureGenerali.locator,
				"maxQrb", Integer.toString(procedureGenerali.maxQrb),
				"filtro", Integer.toString(procedureGenerali.filtro),
				"nomeDb", procedureGenerali.nomeDb });
	}

	public static void salvaMacroXml() {
		scrivi("macro", new String[] {
				"setMacro_1", Integer.toString(procedureGenerali.setMacro_1),
				"setMacro_2", Integer.toString(procedureGenerali.setMacro_2),
				"setMacro_3", Integer.toString(procedureGenerali.setMacro_3),
				"setMacro_4", Integer.toString(procedureGenerali.setMacro_4),
				"setMacro_5", Integer.toString(procedureGenerali.setMacro_5),
				"txtMacro_1", procedureGenerali.txtMacro_1,
				"txtMacro_2", procedureGenerali.txtMacro_2,
				"txtMacro_3", procedureGenerali.txtMacro_3,
				"txtMacro_4", procedureGenerali.txtMacro_4,
				"txtMacro_5", procedureGenerali.txtMacro_5 });
	}

	// file mancante o illeggibile: null, cosi' i valori restano "" e 0
	private static Document leggi(String nome) {
		try {
			// The name is resolved against the current working directory, e.g. "macro" becomes
			// macro.xml; any exception, parse errors included, turns into null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(nome + ".xml"));
		} catch (Exception e) {
			return null;
		}
	}

	private static String testo(Document dc, String tag) {
		// Tags are matched anywhere in the document and only the first match is used; no match
		// gives "".
		if (dc == null || dc.getElementsByTagName(tag).getLength() == 0) {
			return "";
		}
		return dc.getElementsByTagName(tag).item(0).getTextContent();
	}

	private static int numero(Document dc, String tag) {
		// Trimming makes a blank or whitespace-only element count as absent, e.g. " 300 " gives
		// 300 and " " gives 0.
		String t = testo(dc, tag).trim();
		if (t.length() == 0) {
			return 0;
		}
		// Text that is not an integer, such as "abc", makes parseInt throw NumberFormatException,
		// which leaves this method.
		return Integer.parseInt(t);
	}

	// dati: coppie nome elemento, valore
	private static void scrivi(String nome, String[] dati) {
		try {
			Document dc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element radice = dc.createElement(nome);
			dc.appendChild(radice);
			// The array is read two slots at a time, name at i and text at i+1, so its length must
			// be even.
			for (int i = 0; i < dati.length; i += 2) {
				Element el = dc.createElement(dati[i]);
				el.setTextContent(dati[i + 1]);
				radice.appendChild(el);
			}
			Transformer tr = TransformerFactory.newInstance().newTransformer();
			// Each element is written on its own line.
			tr.setOutputProperty(OutputKeys.INDENT, "yes");
			// Any existing file of that name is overwritten in full.
			FileOutputStream fos = new FileOutputStream(nome + ".xml");
			tr.transform(new DOMSource(dc), new StreamResult(fos));
			fos.close();
		} catch (Exception e) {
			// Errors are only printed, and the caller returns normally.
			e.printStackTrace();
		}
	}

}
