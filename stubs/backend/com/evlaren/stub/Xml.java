/* Part of the stub backend (see Backend.java): the XML answer, elements in the order written. */
package com.evlaren.stub;

import java.util.Map;

public class Xml {
	private final StringBuilder sb = new StringBuilder();

	public Xml el(String name, Object text) {
		sb.append('<').append(name).append('>').append(escape(String.valueOf(text))).append("</").append(name).append('>');
		return this;
	}

	/** One element named tag holding a child element per field. */
	public Xml row(String tag, Map<String, String> fields) {
		sb.append('<').append(tag).append('>');
		for (Map.Entry<String, String> e : fields.entrySet())
			el(e.getKey(), e.getValue());
		sb.append("</").append(tag).append('>');
		return this;
	}

	public Xml result(boolean ok) {
		return el("result", ok);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public String toString() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + sb + "</response>";
	}
}
