/*
 * Holds one group's ID and name and a list of child items, each with its own ID and name.
 */
package org.talbevo.entity;

import java.util.ArrayList;
import java.util.List;

public class GroupEntity {

	public String ID;
    public String Name;
    
    public List<GroupItemEntity> GroupItemCollection = new ArrayList<GroupItemEntity>();
    
    public class GroupItemEntity{
    	public String ID;
        public String Name;
    } 
}
