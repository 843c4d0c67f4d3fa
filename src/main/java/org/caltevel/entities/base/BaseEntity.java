/*
 * Base for serializable entities whose toString renders the object through
 * JsonUtils.convertToJson.
 */
package org.caltevel.entities.base;

import java.io.Serializable;

import org.caltevel.core.util.json.JsonUtils;

public class BaseEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	  @Override
	  public String toString(){
		  return JsonUtils.convertToJson(this);
	  }
}
