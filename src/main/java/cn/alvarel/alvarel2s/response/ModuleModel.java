package cn.alvarel.alvarel2s.response;

/**
 * A screen's modules; each entry is one tab, its id and title.
 */
public class ModuleModel {

    public static class ListEntity {
        private int id;
        private String name;

        /**
         * id and name are set only here; with no setters, an entry never changes.
         */
        public ListEntity(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
