// Stand-in for the platform (kd.bos): the kind of metadata read by MetadataDao.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity, Form
}
