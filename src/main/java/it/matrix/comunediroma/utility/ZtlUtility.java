package it.matrix.comunediroma.utility;

import it.matrix.comunediroma.R;

public class ZtlUtility {
	/**
	 * The array order defines the indices documented on getDayPosition, so reordering it changes
	 * every returned day.
	 */
	public static int[] days_buttons_ref = { R.id.btn_ztl_oggi ,R.id.btn_ztl_dom ,R.id.btn_ztl_lun ,R.id.btn_ztl_mar ,R.id.btn_ztl_mer ,R.id.btn_ztl_gio ,R.id.btn_ztl_ven ,R.id.btn_ztl_sab };
	
	/**
	 * 
	 * @param idRef reference of buttton
	 * @return						
	 * 						0=oggi			1=domenica
	 * 						2=lunedi		3=martedi
	 * 						4=mercoledi		5=giovedi
	 * 						6=venerdi		7=sabato
	 */
	public static int getDayPosition(int idRef){
		for(int i =0;i<days_buttons_ref.length;i++){
			if(idRef==days_buttons_ref[i]){
				return i;
			}
		}
		
		// An unknown id returns 0, the same as the "oggi" button.
		return 0;
	}
}
