/*
 * Models a nested structure: an int errNo plus a list of User, where each User holds Settings,
 * Settings holds one Permission, and Permission holds three branches, Ble, Fp and Pwd, each
 * wrapping a list of its own Mlist type. Every level is a Serializable static nested class with
 * plain getters and setters and no logic. Getters hand back stored references, so code that reads
 * users, then settings, then permission, then a branch list must check each step for null, since
 * every reference field starts at null until set.
 */
package com.valtetro.ydservice.model.linkageModel;

import java.io.Serializable;
import java.util.List;

public class FpBlePwd implements Serializable {
    /**
     * Plain int with default 0; no code here interprets its value.
     */
    private int errNo;
    /**
     * Declared as the List interface, so any List implementation can be set; getUsers returns it
     * without copying.
     */
    private List<User> users;

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    /**
     * Static nested class, so a User can be built without an enclosing FpBlePwd, as new
     * FpBlePwd.User().
     */
    public static class User implements Serializable {
        private Settings settings;

        public Settings getSettings() {
            return settings;
        }

        public void setSettings(Settings settings) {
            this.settings = settings;
        }

        /**
         * Another single-field wrapper; a full read path is
         * getUsers().get(i).getSettings().getPermission().
         */
        public static class Settings implements Serializable {
            private Permission permission;

            public Permission getPermission() {
                return permission;
            }

            public void setPermission(Permission permission) {
                this.permission = permission;
            }

            /**
             * Groups three independent branches; any of ble, fp and pwd may be null while the
             * others are set.
             */
            public static class Permission implements Serializable {
                private Ble ble;
                private Fp fp;
                private Pwd pwd;

                public Ble getBle() {
                    return ble;
                }

                public void setBle(Ble ble) {
                    this.ble = ble;
                }

                public Fp getFp() {
                    return fp;
                }

                public void setFp(Fp fp) {
                    this.fp = fp;
                }

                public Pwd getPwd() {
                    return pwd;
                }

                public void setPwd(Pwd pwd) {
                    this.pwd = pwd;
                }

                /**
                 * Wraps a List of Ble.Mlist, reached as permission.getBle().getList().
                 */
                public static class Ble implements Serializable {
                    private List<Mlist> list;

                    public List<Mlist> getList() {
                        return list;
                    }

                    public void setList(List<Mlist> list) {
                        this.list = list;
                    }

                    /**
                     * Same four fields as Fp.Mlist and Pwd.Mlist, but a distinct type: an element
                     * of one list cannot be added to another, and code must copy the fields across
                     * by hand.
                     */
                    public static class Mlist implements Serializable {
                        /**
                         * The int fields id, operation_stage and pwd_state start at 0, name at
                         * null.
                         */
                        private int id;
                        private String name;
                        private int operation_stage;
                        private int pwd_state;

                        public int getId() {
                            return id;
                        }

                        /**
                         * Stores the int as given; ids are not checked for duplicates across the
                         * list.
                         */
                        public void setId(int id) {
                            this.id = id;
                        }

                        public String getName() {
                            return name;
                        }

                        public void setName(String name) {
                            this.name = name;
                        }

                        public int getOperation_stage() {
                            return operation_stage;
                        }

                        public void setOperation_stage(int operation_stage) {
                            this.operation_stage = operation_stage;
                        }

                        public int getPwd_state() {
                            return pwd_state;
                        }

                        public void setPwd_state(int pwd_state) {
                            this.pwd_state = pwd_state;
                        }

                    }

                }

                /**
                 * Mirror of Ble with its own Mlist type; getList returns the stored List without
                 * copying.
                 */
                public static class Fp implements Serializable {
                    private List<Mlist> list;

                    public List<Mlist> getList() {
                        return list;
                    }

                    public void setList(List<Mlist> list) {
                        this.list = list;
                    }

                    /**
                     * Code that uses more than one of the three Mlist types must qualify at least
                     * one of them, as in FpBlePwd.User.Settings.Permission.Fp.Mlist, since they
                     * share the simple name Mlist.
                     */
                    public static class Mlist implements Serializable {
                        private int id;
                        private String name;
                        private int operation_stage;
                        private int pwd_state;

                        public int getId() {
                            return id;
                        }

                        public void setId(int id) {
                            this.id = id;
                        }

                        public String getName() {
                            return name;
                        }

                        public void setName(String name) {
                            this.name = name;
                        }

                        public int getOperation_stage() {
                            return operation_stage;
                        }

                        public void setOperation_stage(int operation_stage) {
                            this.operation_stage = operation_stage;
                        }

                        public int getPwd_state() {
                            return pwd_state;
                        }

                        public void setPwd_state(int pwd_state) {
                            this.pwd_state = pwd_state;
                        }

                    }

                }

                /**
                 * Third branch, shaped like Ble and Fp with its own Mlist.
                 */
                public static class Pwd implements Serializable {
                    private List<Mlist> list;

                    public List<Mlist> getList() {
                        return list;
                    }

                    public void setList(List<Mlist> list) {
                        this.list = list;
                    }

                    /**
                     * Accessors here match the other two Mlist types name for name, so copy code
                     * can call the same getters on each, though no shared interface ties them.
                     */
                    public static class Mlist implements Serializable {
                        private int id;
                        private String name;
                        private int operation_stage;
                        private int pwd_state;

                        public int getId() {
                            return id;
                        }

                        public void setId(int id) {
                            this.id = id;
                        }

                        public String getName() {
                            return name;
                        }

                        public void setName(String name) {
                            this.name = name;
                        }

                        public int getOperation_stage() {
                            return operation_stage;
                        }

                        public void setOperation_stage(int operation_stage) {
                            this.operation_stage = operation_stage;
                        }

                        public int getPwd_state() {
                            return pwd_state;
                        }

                        /**
                         * Last setter in the chain; like the rest it stores the value with no
                         * range check.
                         */
                        public void setPwd_state(int pwd_state) {
                            this.pwd_state = pwd_state;
                        }

                    }

                }

            }

        }

    }

}
