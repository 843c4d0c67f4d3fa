/*
 * JPA entity for the ARTICLE table, with an application-assigned id, a title and a nullable hit
 * count.
 */
package org.caltevel.entities;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.caltevel.entities.base.BaseEntity;

/**
 * 示例实体: 文章
 */
@Entity
@Table(name = "ARTICLE")
public class Article extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * There is no generator, so callers must set the id before insert. The controller takes it
	 * from KeyInfo, and a test uses System.nanoTime.
	 */
	@Id
	private Long id;

	private String title;

	/**
	 * A wrapper type, so a hit count that fails to bind can stay null, as a test asserts for
	 * "abc".
	 */
	private Integer hits;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getHits() {
		return hits;
	}

	public void setHits(Integer hits) {
		this.hits = hits;
	}
}
