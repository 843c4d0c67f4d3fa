/*
 * Implements BaseService by passing each call unchanged to the BaseDao bean named "BaseDao".
 * Writes (insert, update and both deletes) are marked @Transactional. Reads declare no transaction
 * here. No method adds checks or conversion, so null or duplicate input behaves exactly as the DAO
 * makes it behave.
 */
package org.caltevel.service.base.impl;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.caltevel.repository.base.BaseDao;
import org.caltevel.service.base.BaseService;

@Service("BaseService")
public class BaseServiceImpl<T> implements BaseService<T> {
    @Resource(name="BaseDao")
    @Lazy
    private BaseDao<T> baseDao;
    /** 根据ID删除记录*/
    @Transactional
	public void delete(Object pk) {
    	baseDao.delete(pk);
    }
    /** 根据实体和主键删除记录*/
    @Transactional
    public void delete(Class<T> clazz, Object pk) {
    	baseDao.delete(clazz, pk);
    }
    /**	 返回所有记录*/
    public List<T> findAll() {
		return baseDao.findAll();
	}
    /**	 根据实体返回所有记录*/
	public List<T> findAll(Class<T> clazz) {
		return baseDao.findAll(clazz);
	}
	/**	根据主键返回记录*/
	public T findByPk(Object pk) {
				return baseDao.findByPk(pk);
	}
	/**根据实体和主键返回记录*/
	public T findByPk(Class<T> clazz, Object pk) {
		return baseDao.findByPk(clazz, pk);
	}
	/**	添加实体*/
	@Transactional
	public void insert(T t) {
		baseDao.insert(t);
	}
	/**更新实体*/
	@Transactional
	public void update(T t) {
		baseDao.update(t);
	}
}
