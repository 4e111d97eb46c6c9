/*
 * Lists every component of a subclass-chosen type in the station behind the Workbench's active
 * ord, for the inherited name picker. list() runs a BQL query for the slot paths of that type. It
 * turns each returned path into an ord relative to the active ord and resolves them all in one
 * batch to get the components. Subclasses supply only getComponentType().
 */
package com.tridium.sms.ui.fieldeditor;

import com.tridium.workbench.fieldeditors.BComponentNamePickerFE;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.naming.BLocalHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.BatchResolve;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.workbench.BWbShell;

/**
 * BGenericComponentNamePickerFE picks a component of the type given by
 * getComponentType() from the active station.
 */
public abstract class BGenericComponentNamePickerFE
  extends BComponentNamePickerFE
{

////////////////////////////////////////////////////////////////
// Abstracts
////////////////////////////////////////////////////////////////  
    
   protected abstract Type getComponentType();

////////////////////////////////////////////////////////////////
// Overrides
////////////////////////////////////////////////////////////////  
  
  /**
   * Update the list of available components.
   */
  public BComponent[] list() throws Exception
  {
    Array targetComponents = new Array(BComponent.class);
    BOrd   activeOrd       = BWbShell.getWbShell(this).getActiveOrd();
    
    // The query is rooted at the station's root slot and selects a single column of slot paths for
    // components of getComponentType().
    BOrd   ord             = BOrd.make( activeOrd, "station:|slot:/|bql:select slotPath from " + getComponentType() );
    
    BITable result = (BITable)ord.get();
    
    if(result != null)
    {
      Column column =    result.getColumns().get(0);
      
      TableCursor c = result.cursor();
      
      Array ords = new Array(BOrd.class);
      
      while(c.next())
      {
        // Each cell is cast to BString, so the first column must hold string slot paths. They are
        // rebased on the active ord so they resolve against the same station.
        ords.add( BOrd.make( activeOrd, ((BString)c.get(column)).getString() ));
      }
      
      // One batch resolve handles every collected ord together instead of one get per row.
      BatchResolve batch = new BatchResolve((BOrd[])ords.trim());
      
      batch.resolve(BLocalHost.INSTANCE);
    
      targetComponents.addAll( batch.getTargetComponents() );
    }  
    
    // When the query yields no table, the array stays empty and an empty BComponent[] is returned.
    return (BComponent[])targetComponents.trim();
  }

////////////////////////////////////////////////////////////////
// Module
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGenericComponentNamePickerFE.class);

}
