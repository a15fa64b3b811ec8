// Stand-in for the platform (kd.bos): the type of a DynamicObject (an entity, an entry row or a query row).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private String name;
    private LocaleString displayName;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private DynamicProperty primaryKey;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(name) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The property of this type with that name, or null. */
    public DynamicProperty getProperty(String name) {
        synchronized (properties) {
            return (DynamicProperty) properties.get(name);
        }
    }

    /** Like getProperty, but also looks into the rows of entries (and their sub-entries). */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty p = getProperty(name);
        if (p != null) {
            return p;
        }
        for (IDataEntityProperty q : snapshot()) {
            if (q instanceof DynamicCollectionProperty && !((DynamicCollectionProperty) q).isLinkRows()) {
                IDataEntityProperty found = ((DynamicCollectionProperty) q).getItemType().findProperty(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public DynamicProperty getPrimaryKey() {
        return primaryKey;
    }

    /** Adds a property (the first one flagged as key becomes the primary key). */
    public void registerProperty(DynamicProperty property) {
        synchronized (properties) {
            if (properties.get(property.getName()) == null) {
                properties.add(property);
            }
            if (primaryKey == null && "id".equals(property.getName()) && !(property instanceof DynamicCollectionProperty)) {
                primaryKey = property;
            }
        }
    }

    /** A copy of the property list that is safe to iterate while the type grows. */
    public DataEntityPropertyCollection snapshot() {
        synchronized (properties) {
            DataEntityPropertyCollection copy = new DataEntityPropertyCollection();
            copy.addAll(properties);
            return copy;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
