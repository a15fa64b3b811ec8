// Stand-in for the platform (kd.bos): the entity part of a declared form.
package kd.bos.metadata.entity;

public class EntityMetadata {
}
