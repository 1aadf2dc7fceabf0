package database;

/**
 * Veritabanı geçişleri için temel arayüz.
 */
public interface Migration
{
    /**
     * Geçişi çalıştırır.
     * @param runner Çalıştıran nesne.
     * @return Başarılı ise {@code true} döner.
     */
    boolean migrate(final MigrationRunner runner);
}
