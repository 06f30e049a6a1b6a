/*
 * Checked exception for parse failures; the second constructor keeps the underlying error as
 * cause, so it shows in stack traces.
 */
package it.matrix.comunediroma.reader.parser;

/**
 * Errore durante il parsing di un documento XML.
 */
public class ParserException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ParserException(String message)
	{
		super(message);
	}

	public ParserException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
