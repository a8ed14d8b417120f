package com.meldavex.rx.identifiable.repository.query;

import com.meldavex.rx.identifiable.CategorizedId;
import com.meldavex.rx.identifiable.Identifiable;

import java.io.Serializable;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Name and access permissions for a repository object.
 */
public class Metadata implements Serializable {
  @NotNull
  private final Class<? extends Identifiable> category;
  @NotNull
  private final UUID id;
  @Nullable
  private final String name;
  private final long lastModified;
  private final boolean readable;
  private final boolean writable;

  /**
   * Construct an instance akin to passing null, zero and false values into all other constructor args.
   * Useful if all that is known is the repository object ID and category.
   * @param categorizedId the category and object ID
   */
  public Metadata(@NotNull CategorizedId categorizedId) {
    // Name null, lastModified 0 and both permission flags false. Such an instance equals only
    // another built the same way for the same ID.
    this(categorizedId.getCategory(), categorizedId.getId(), null, 0L, false, false);
  }
  
  /**
   * Construct an instance.
   * @param category the category
   * @param id the object ID
   * @param name the name of the repository object
   * @param lastModified the last modification time of the repository object
   * @param isReadable true if the repository object is readable by the user
   * @param isWritable  true if the repository object is writable by the user
   */
  public Metadata(
          @NotNull Class<? extends Identifiable> category,
          @NotNull UUID id,
          @Nullable String name,
          long lastModified,
          boolean isReadable,
          boolean isWritable
  ) {
    this.category = category;
    this.id = id;
    this.name = name;
    this.lastModified = lastModified;
    readable = isReadable;
    writable = isWritable;
  }

  /**
   * @return the category
   */
  @NotNull
  public Class<? extends Identifiable> getCategory() {
    return category;
  }

  /**
   * @return the object ID
   */
  @NotNull
  public UUID getId() {
    return id;
  }

  /**
   * @return the name of the repository object
   */
  @Nullable
  public String getName() {
    return name;
  }
  
  public long getLastModified() {
    return lastModified;
  }

  /**
   * @return true if the repository object is readable by the user
   */
  public boolean isReadable() {
    return readable;
  }

  /**
   * @return true if the repository object is writable by the user
   */
  public boolean isWritable() {
    return writable;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Metadata that = (Metadata) o;

    //noinspection SimplifiableIfStatement
    if (lastModified != that.lastModified) return false;
    if (readable != that.readable) return false;
    if (writable != that.writable) return false;
    if (!category.equals(that.category)) return false;
    if (!id.equals(that.id)) return false;
    // A null name compares equal only to a null name.
    return (name != null ? name.equals(that.name) : that.name == null);
  }

  @Override
  public int hashCode() {
    int result = category.hashCode();
    result = 31 * result + id.hashCode();
    // A null name hashes as 0, which agrees with the null handling in equals.
    result = 31 * result + (name != null ? name.hashCode() : 0);
    // Folds the long into an int as Long.hashCode does. For example, 0x100000002 gives 0x100000002
    // ^ 0x1 = 0x100000003, which truncates to 3.
    result = 31 * result + (int) (lastModified ^ (lastModified >>> 32));
    result = 31 * result + (readable ? 1 : 0);
    result = 31 * result + (writable ? 1 : 0);
    return result;
  }
}
