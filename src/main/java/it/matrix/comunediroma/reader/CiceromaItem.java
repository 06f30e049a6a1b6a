/*
 * A CategoryRSS entry extended with a summary text and a tempoStimato string. The Ciceroma handler
 * fills both fields, and subclasses can reach them directly.
 */
package it.matrix.comunediroma.reader;

public class CiceromaItem extends CategoryRSS
{

    protected String summary;
    protected String tempoStimato;

    public CiceromaItem()
    {

    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public String getTempoStimato()
    {
        return tempoStimato;
    }

    public void setTempoStimato(String tempoStimato)
    {
        this.tempoStimato = tempoStimato;
    }

    /**
     * Appends this class's fields after the CategoryRSS text, separated by :::, producing the text
     * used in the parser's log lines.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(":::");
        sb.append("CiceromaItem");
        sb.append("{summary='").append(summary).append('\'');
        sb.append(", tempoStimato='").append(tempoStimato).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
