/*
 * Holds one instance of each of four helper types, all created in the constructor over the same
 * CSSession, so callers reach them through the fields date, access, decod and i18n.
 */
package valsavik.web;

import valsavik.utility.CSAccessUtils;
import valsavik.utility.CSSession;
import valsavik.utility.Decodifiche;

public class SessionLibrary
{
  CSSession session;
  public DateUtils date;
  public CSAccessUtils access;
  public Decodifiche decod;
  public I18nUtils i18n;

  public SessionLibrary(CSSession session)
  {
    this.session= session;
    date= new DateUtils(session);
    access= new CSAccessUtils(session);
    decod= new Decodifiche(session);
    i18n= new I18nUtils(session);
  }
}
