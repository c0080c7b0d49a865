/*
 * Maps the three quality ids to ascending ranks 1 to 3, and every other id to 0.
 */
package hu.belnevik.lootbags;

final class RelicQualityPolicy {
  static int rank(String id) {
    return switch (id) {
      case "epic" -> 1;
      case "legendary" -> 2;
      case "artifact" -> 3;
      default -> 0;
    };
  }

  private RelicQualityPolicy() {}
}
