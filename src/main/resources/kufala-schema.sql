CREATE TABLE kufala_pending_order (
    order_id INT NOT NULL PRIMARY KEY
);
