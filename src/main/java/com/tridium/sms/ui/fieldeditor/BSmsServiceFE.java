/*
 * Name-picker field editor that lists the active station's BSmsService components by supplying
 * BSmsService.TYPE to the inherited BQL query.
 */
package com.tridium.sms.ui.fieldeditor;

import com.tridium.sms.BSmsService;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSmsServiceFE picks a BSmsService from the active station.
 */
public final class BSmsServiceFE
  extends BGenericComponentNamePickerFE

{

////////////////////////////////////////////////////////////////
// Abstracts
////////////////////////////////////////////////////////////////

   protected final Type getComponentType()
   {
     // This type is placed in the query's select clause, so only components of this type are
     // offered.
     return BSmsService.TYPE;
   }

////////////////////////////////////////////////////////////////
// Module
////////////////////////////////////////////////////////////////

  public final Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSmsServiceFE.class);

}
