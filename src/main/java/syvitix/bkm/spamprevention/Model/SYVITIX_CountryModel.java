/*
 * Carries one country from the resource arrays to the spinner adapter; all three values are set
 * once in the constructor and only read back through getters.
 */
package syvitix.bkm.spamprevention.Model;

/**
 * One country of the spinner: its flag drawable id, its dialling code without "+", and its name.
 */
public class SYVITIX_CountryModel {

    int m_flag;
    String m_code, m_name;

    public SYVITIX_CountryModel(int m_flag, String m_code, String m_name) {
        this.m_flag = m_flag;
        this.m_code = m_code;
        this.m_name = m_name;
    }

    public int getM_flag() {
        return m_flag;
    }

    public String getM_code() {
        return m_code;
    }

    public String getM_name() {
        return m_name;
    }
}
