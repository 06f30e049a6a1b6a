/*
 * Contract for parsers that load a list of MobilitaItem from a URL.
 */
package it.matrix.comunediroma.reader.parser;

import it.matrix.comunediroma.reader.MobilitaItem;

import java.util.List;

public interface IMobilitaXmlParser
{
	List<MobilitaItem> parseXml(String url) throws ParserException;
}
