package com.jalsalix.oneplussdk;

/**
 * Implementer provides the building of a domain object of type {@code T}.
 */
public interface DomainBuilder<T> {
    /**
     * Builds object of type {@code T}.
     * @return domain object of type {@code T}
     */
    public T build();
}
