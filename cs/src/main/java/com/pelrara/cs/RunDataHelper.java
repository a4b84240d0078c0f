/*
 * Reads the current portal user and browser client out of the request's RunData, implementing
 * ClientDataHelper. getUserInfo fills slots 0–2 with uid, id and common name and leaves slot 3
 * null; getBrowserInfo fills manufacturer then version. A failure inside either try is traced and
 * leaves the unfilled slots null.
 */
package com.pelrara.cs;

import com.ibm.portal.admin.Client;
import com.ibm.wps.engine.RunData;
import com.ibm.wps.puma.User;

import javax.servlet.http.HttpServletRequest;

public class RunDataHelper implements ClientDataHelper
{
   public Object[] getUserInfo(HttpServletRequest request)
   {
      Object[] user = new Object[4];
      user[0] = null;
      user[1] = null;
      user[2] = null;
      user[3] = null;
      // RunData lookup and getUser run outside the try, so an exception from them reaches the
      // caller.
      RunData runData = RunData.from(request);
      Object userObj = runData.getUser();
      try
      {
         // Slots filled before a failing call keep their values; later ones stay null.
         user[0] = (String) ((User)userObj).get("uid");
         user[1] = ((User)userObj).getId();
         user[2] = ((User)userObj).getCommonName();
      }
      catch (Exception e)
      {
         cslog.trace(new StringBuffer().append("Collaborative Services - failed to read in user information from Portal").append(e.toString()).toString());
      }
      return user;
   }

   public String[] getBrowserInfo(HttpServletRequest request)
   {
      String[] ret = new String[2];
      ret[0] = null;
      ret[1] = null;

      // detect client info; any failure leaves the values null
      try
      {
         RunData runData = RunData.from(request);
         Client client = runData.getClient();
         if (client != null)
         {
            ret[0] = client.getManufacturer();
            ret[1] = client.getVersion();
         }
      }
      catch (Throwable t)
      {
         cslog.trace("Collaborative Services - client detection failed");
      }
      return ret;
   }
}
