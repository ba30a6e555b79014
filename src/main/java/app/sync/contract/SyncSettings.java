package app.sync.contract;

public interface SyncSettings {
   String getFirst();

   void setFirst(String value);

   String getSecond();

   void setSecond(String value);

   String getThird();

   void setThird(String value);

   String getFourth();

   void setFourth(String value);
}
