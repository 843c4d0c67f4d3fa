/*
 * Service-level contract with the same CRUD signatures as BaseDao: key lookup, listing, insert,
 * update and delete for T, optionally with an explicit entity class.
 */
package org.caltevel.service.base;

import java.util.List;

public interface BaseService<T> {
	  public T findByPk(Object pk);
	    public T findByPk(Class<T> clazz,Object pk);
	    public List<T> findAll();
	    public List<T> findAll(Class<T> clazz);
	    public void insert(T t);
	    public void update(T t);
	    public void delete(Object pk);
	    public void delete(Class<T> clazz,Object pk);
}
