/*
 * Holds the state shared by the Ciceroma screens in one lazily created instance: the chosen
 * category, the URLs of the path list, stage list and stage detail, the path name and duration,
 * and the image scroll position. One screen sets values and a later screen reads them back through
 * getInstance. There is no reset method, so values stay until they are overwritten. Each string
 * field is null and the scroll position is 0 until its setter is called.
 */
package it.matrix.comunediroma.session;

public class CiceromaSession {
    /**
     * Stays null until the first getInstance call, then keeps that one object for the life of the
     * process.
     */
    private static CiceromaSession instance = null;

    private String ciceromaCategoryName;
    private String ciceromaelencoPercorsiUrl;
    private String ciceromaPercorsoName;
    private String ciceromaPercorsoDurata;
    private String ciceromaElencoTappeUrl;
    private String ciceromaDettaglioTappaUrl;
    /**
     * Kept separately from the string fields and defaults to 0, so a reader sees the first image
     * position until a screen stores another.
     */
    private int posizioneScrollImmagini;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private CiceromaSession(){

    }

    /**
     * Checks for null and creates the object only on the first call, without any locking, then
     * returns the same instance on every later call.
     */
    public static CiceromaSession getInstance() {
        if (instance == null)
            instance = new CiceromaSession();
        return instance;
    }

    public String getCiceromaCategoryName() {
        return ciceromaCategoryName;
    }

    public void setCiceromaCategoryName(String ciceromaCategoryName) {
        this.ciceromaCategoryName = ciceromaCategoryName;
    }

    public String getCiceromaelencoPercorsiUrl() {
        return ciceromaelencoPercorsiUrl;
    }

    public void setCiceromaelencoPercorsiUrl(String ciceromaelencoPercorsiUrl) {
        this.ciceromaelencoPercorsiUrl = ciceromaelencoPercorsiUrl;
    }

    public String getCiceromaPercorsoName() {
        return ciceromaPercorsoName;
    }

    public void setCiceromaPercorsoName(String ciceromaPercorsoName) {
        this.ciceromaPercorsoName = ciceromaPercorsoName;
    }

    public String getCiceromaElencoTappeUrl() {
        return ciceromaElencoTappeUrl;
    }

    public void setCiceromaElencoTappeUrl(String ciceromaElencoTappeUrl) {
        this.ciceromaElencoTappeUrl = ciceromaElencoTappeUrl;
    }

    public String getCiceromaPercorsoDurata() {
        return ciceromaPercorsoDurata;
    }

    public void setCiceromaPercorsoDurata(String ciceromaPercorsoDurata) {
        this.ciceromaPercorsoDurata = ciceromaPercorsoDurata;
    }

    public String getCiceromaDettaglioTappaUrl() {
        return ciceromaDettaglioTappaUrl;
    }

    public void setCiceromaDettaglioTappaUrl(String ciceromaDettaglioTappaUrl) {
        this.ciceromaDettaglioTappaUrl = ciceromaDettaglioTappaUrl;
    }

    @Override
    public String toString() {
        // Prints the six string fields in declaration order, each wrapped in single quotes, for
        // example ciceromaCategoryName='null' when unset; the scroll position is not included.
        final StringBuilder sb = new StringBuilder();
        sb.append("CiceromaSession");
        sb.append("{ciceromaCategoryName='").append(ciceromaCategoryName).append('\'');
        sb.append(", ciceromaelencoPercorsiUrl='").append(ciceromaelencoPercorsiUrl).append('\'');
        sb.append(", ciceromaPercorsoName='").append(ciceromaPercorsoName).append('\'');
        sb.append(", ciceromaPercorsoDurata='").append(ciceromaPercorsoDurata).append('\'');
        sb.append(", ciceromaElencoTappeUrl='").append(ciceromaElencoTappeUrl).append('\'');
        sb.append(", ciceromaDettaglioTappaUrl='").append(ciceromaDettaglioTappaUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public int getPosizioneScrollImmagini() {
        return posizioneScrollImmagini;
    }

    public void setPosizioneScrollImmagini(int posizioneScrollImmagini) {
        this.posizioneScrollImmagini = posizioneScrollImmagini;
    }

}
